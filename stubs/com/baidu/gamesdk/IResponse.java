// Stand-in for the Baidu game SDK: the result callback of init, login, pay and the host events.
package com.baidu.gamesdk;

public interface IResponse {
    void onResponse(int resultCode, String resultDesc, Object extraData);
}
