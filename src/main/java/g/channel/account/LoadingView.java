package g.channel.account;

/** An activity that shows and hides its modal loading dialog for the fragments it hosts. */
public interface LoadingView extends LoadingDialogHost {
    void showLoading();
}
