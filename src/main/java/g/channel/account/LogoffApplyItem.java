/*
 * A plain title and detail pair that LogoffApplyAdapter shows as one row.
 */
package g.channel.account;

public class LogoffApplyItem {
    public String tvTitle;
    public String tvDetail;

    public LogoffApplyItem(String tvTitle, String tvDetail) {
        this.tvTitle = tvTitle;
        this.tvDetail = tvDetail;
    }
}
