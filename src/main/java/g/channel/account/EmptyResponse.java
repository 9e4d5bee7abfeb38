/*
 * Response model that carries only the base response fields, with no payload.
 */
package g.channel.account;

import com.bytedance.ttgame.base.BaseResponse;

import java.io.Serializable;

public class EmptyResponse extends BaseResponse implements Serializable {

}
