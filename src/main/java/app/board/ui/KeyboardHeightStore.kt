package app.board.ui

/**
 * Keyboard heights per orientation. The values are shared by every instance, so a height stored
 * through one instance is read through any other.
 */
class KeyboardHeightStore {
    val landscapeKey = "KEYBOARD_HEIGHT_LANDSCAPE"
    val portraitKey = "KEYBOARD_HEIGHT_PORTRAIT"

    fun store(key: String, height: Int) {
        synchronized(heights) {
            heights[key] = height
        }
    }

    fun load(key: String, defaultValue: Int): Int {
        synchronized(heights) {
            return heights[key] ?: defaultValue
        }
    }

    private companion object {
        val heights = HashMap<String, Int>()
    }
}
