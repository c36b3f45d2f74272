/*
 * Reformats an EditText into a dotted mask on every change by rewriting its text from inside its
 * own TextWatcher, with skipNextChange stopping that rewrite from being processed again.
 */
package app.ui

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Контроллер маски ввода вида `xx.xx.xxxx`: точка ставится после 2-го и 5-го символа, длина не больше 10.
 */
class InputMaskController(val editText: EditText) {
    // setText ниже снова вызывает onTextChanged, этот вызов пропускается
    private var skipNextChange = false
    val watcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (skipNextChange) {
                skipNextChange = false
                return
            }
            var text = if (editText.text.length >= 10) {
                editText.text.toString().substring(0, 10)
            } else {
                editText.text.toString()
            }
            // Typing the second digit gives "12" with start 1 and before 0, so it becomes "12.";
            // deleting that dot leaves "12" with start 2 and before 1, so the digit is dropped
            // too, giving "1".
            text = formatInput(text, 2, start, before)
            text = formatInput(text, 5, start, before)

            skipNextChange = true
            editText.setText(text)
            // setText resets the cursor, so it is moved back to the end.
            editText.setSelection(editText.text.length)
        }

        override fun afterTextChanged(s: Editable) = Unit

        private fun formatInput(text: String, length: Int, start: Int, before: Int): String {
            return if (text.length == length) {
                if (before <= length && start < length) "$text."
                else text.dropLast(1)
            } else {
                text
            }
        }
    }
}
