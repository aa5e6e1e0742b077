package com.torlavo.fortyfive

import android.graphics.drawable.BitmapDrawable
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun appColoursResolveThroughR() {
        assertEquals(0xFFB8232F.toInt(), context.getColor(R.color.brand_red))
        assertEquals(0xFF1F5F8B.toInt(), context.getColor(R.color.brand_blue))
        assertEquals(0xFFF7F5F0.toInt(), context.getColor(R.color.paper_bg))
        assertEquals("AppTheme", context.resources.getResourceEntryName(R.style.AppTheme))
    }

    @Test
    fun theThreeBookCoversAreDistinctImages() {
        val covers = listOf(R.drawable.book_45sec, R.drawable.book_system, R.drawable.book_handbook).map { id ->
            val bitmap = (context.getDrawable(id) as BitmapDrawable).bitmap
            bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
        }
        assertEquals(3, covers.toSet().size)
        covers.forEach { assertNotEquals(0, it ushr 24) }
    }
}
