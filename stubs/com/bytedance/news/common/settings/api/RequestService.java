// Stand-in for ByteDance's settings SDK (com.bytedance.news.common.settings, not served by any registry): the request
// a settings consumer implements to fetch its settings.
package com.bytedance.news.common.settings.api;

public interface RequestService {
    Response request();
}
