package g.channel.account;

/** An activity that can close its modal loading dialog (the sign-in flows close it when they end). */
public interface LoadingDialogHost {
    void dismissLoadingDialog();
}
