/*
 * Keeps one loading dialog per activity, built on first use. showLoading creates or reuses it,
 * dismissLoadingDialog hides it, and onDestroy hides it before the activity is torn down.
 */
package g.channel.account;

import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

/** Base activity of the account screens: holds the modal loading dialog that its fragments show and hide. */
public class BaseActivity extends AppCompatActivity implements LoadingView {
    private Dialog loadingDialog;

    @Override
    public void showLoading() {
        // A dialog shown on a finishing or destroyed activity has no valid window to attach to, so
        // the call is dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(new ProgressBar(this));
            // Not cancelable, so Back and outside taps cannot close it; only dismissLoadingDialog
            // can.
            loadingDialog.setCancelable(false);
            if (loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void dismissLoadingDialog() {
        // Does nothing when the dialog was never built or is already hidden, so it may be called
        // before showLoading or more than once.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy so a dialog that is still showing does not leak its
        // window with the activity.
        dismissLoadingDialog();
        super.onDestroy();
    }
}
