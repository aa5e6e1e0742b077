package com.torlavo.fortyfive
