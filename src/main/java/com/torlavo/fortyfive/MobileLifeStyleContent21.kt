package com.torlavo.fortyfive

import androidx.compose.runtime.Composer

/**
 * Holds every argument of appendContent for a deferred (Composer, Int) call. Number values are
 * Int, but their change callbacks take String, so the receiving code parses the text.
 */
class MobileLifeStyleContent21(
    private val firstText: String,
    private val onFirstTextChange: (String) -> Unit,
    private val secondText: String,
    private val onSecondTextChange: (String) -> Unit,
    private val thirdText: String,
    private val onThirdTextChange: (String) -> Unit,
    private val fourthText: String,
    private val onFourthTextChange: (String) -> Unit,
    private val fifthText: String,
    private val onFifthTextChange: (String) -> Unit,
    private val sixthText: String,
    private val onSixthTextChange: (String) -> Unit,
    private val firstNumber: Int,
    private val onFirstNumberChange: (String) -> Unit,
    private val secondNumber: Int,
    private val onSecondNumberChange: (String) -> Unit,
    private val thirdNumber: Int,
    private val onThirdNumberChange: (String) -> Unit,
    private val fourthNumber: Int,
    private val onFourthNumberChange: (String) -> Unit,
    private val seventhText: String,
    private val onSeventhTextChange: (String) -> Unit,
    private val eighthText: String,
    private val onEighthTextChange: (String) -> Unit,
    private val ninthText: String,
    private val onNinthTextChange: (String) -> Unit,
    private val tenthText: String,
    private val onTenthTextChange: (String) -> Unit,
    private val enabled: Boolean,
    private val label: String,
    private val onSubmit: () -> Unit,
    private val changedFlags: Int,
    private val changedFlags1: Int,
    private val changedFlags2: Int,
    private val defaultFlags: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Arguments are positional and many share a type. Swapping two text/callback pairs, or the
        // three changedFlags values, still compiles but wires the wrong field or flags.
        appendContent(firstText, onFirstTextChange, secondText, onSecondTextChange, thirdText, onThirdTextChange, fourthText, onFourthTextChange, fifthText, onFifthTextChange, sixthText, onSixthTextChange, firstNumber, onFirstNumberChange, secondNumber, onSecondNumberChange, thirdNumber, onThirdNumberChange, fourthNumber, onFourthNumberChange, seventhText, onSeventhTextChange, eighthText, onEighthTextChange, ninthText, onNinthTextChange, tenthText, onTenthTextChange, enabled, label, onSubmit, changedFlags, changedFlags1, changedFlags2, defaultFlags, composer, changed)
    }
}
