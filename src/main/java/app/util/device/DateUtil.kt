package app.util.device

import java.text.SimpleDateFormat
import java.util.Date

object DateUtil {

    /**
     * Formats the date; when the date is in december and the flag is set,
     * every "00" in the formatted text is replaced by "12".
     */
    fun formatDate(date: Date?, timeFormat: String, replaceHourOnDecember: Boolean): String {
        if (date == null) return ""
        var textTime = SimpleDateFormat(timeFormat).format(date)
        if (replaceHourOnDecember) {
            // The month is read in the same default time zone as the formatted text.
            val month = SimpleDateFormat("MM").format(date)
            val decemberMonth = "12"
            if (month == decemberMonth) {
                // Every "00" is replaced, not only the hour, so "HH:mm" for 00:00 becomes "12:12".
                textTime = textTime.replace("00", "12")
            }
        }
        return textTime
    }
}
