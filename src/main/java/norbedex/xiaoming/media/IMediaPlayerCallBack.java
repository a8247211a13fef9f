/*
 * Receives connection open, failure and close events, plus coin charge results.
 */
package norbedex.xiaoming.media;

public interface IMediaPlayerCallBack {
    void OnConnOk();
    void OnConnFailed();
    void OnConnClose();

    void OnCurrencyChargeR(long coins, String msg);
    void OnCurrencyUnchargeR(long coins, String msg);

}
