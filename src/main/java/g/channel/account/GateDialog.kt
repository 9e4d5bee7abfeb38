/*
 * Base for the gate dialogs that passes its context to ContextHelper.prepare each time one is
 * constructed.
 */
package g.channel.account

import android.app.Dialog
import android.content.Context
import g.base.ContextHelper

open class GateDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    init {
        ContextHelper.prepare(context)
    }
}
