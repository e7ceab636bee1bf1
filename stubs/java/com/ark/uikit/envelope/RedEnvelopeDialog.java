/*
 * Stand-in for the ark red-envelope dialog. The stand-in RedEnvelopeTool never has a resource
 * ready, so this dialog is never handed out.
 */
package com.ark.uikit.envelope;

import android.app.Dialog;
import android.content.Context;

public class RedEnvelopeDialog extends Dialog {

    public RedEnvelopeDialog(Context context) {
        super(context);
    }
}
