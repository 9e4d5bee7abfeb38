/*
 * Declares the network operations the account code calls through: GET, form POST and file upload,
 * each tagged with an int action and a header list, plus turning a thrown error into an int code.
 */
package g.channel.account;

import android.content.Context;

import java.util.List;
import java.util.Map;

public interface AccountNetwork {

    NetworkResponse executeGet(int action, String url, List<NetworkParam> headers) throws Exception;
    NetworkResponse executePost(int action, String url, Map<String, String> params, List<NetworkParam> headers) throws Exception;
    NetworkResponse postFile(int action, String url, Map<String, String> params, String type, String filePath, List<NetworkParam> headers) throws Exception;
    int checkResponseException(Context context, Throwable throwable);

}
