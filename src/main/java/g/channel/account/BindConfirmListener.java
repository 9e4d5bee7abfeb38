/*
 * Callbacks for a two-choice confirm or cancel prompt.
 */
package g.channel.account;

public interface BindConfirmListener {
    /**
     * 确认
     */
    void onConfirm();
    /**
     * 取消
     */
    void onCancel();
}
