package g.channel.account;

import android.content.Context;

import java.util.List;
import java.util.Map;

public interface AccountNetwork {

    HttpResponse executeGet(int action, String url, List<HttpHeader> headers) throws Exception;
    HttpResponse executePost(int action, String url, Map<String, String> params, List<HttpHeader> headers) throws Exception;
    HttpResponse postFile(int action, String url, Map<String, String> params, String type, String filePath, List<HttpHeader> headers) throws Exception;
    int checkResponseException(Context context, Throwable throwable);

}
