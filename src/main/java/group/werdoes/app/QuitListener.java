/*
 * Dialog button handler that finishes the given MainAct, whichever button it is attached to.
 */
package group.werdoes.app;

import android.content.DialogInterface;

class QuitListener implements DialogInterface.OnClickListener {
    final MainAct activity;
    QuitListener(MainAct act){
        this.activity = act;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

}
