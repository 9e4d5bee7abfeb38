package g.channel.account;

/** Base activity of the login screens; the loading dialog is BaseActivity's. */
public class BaseLoginActivity extends BaseActivity {
}
