package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

/**
 * Callback taking the amount DonateAlertView resolves on confirm.
 */
public interface DonateAlertViewDelegate {
    void donateAlertViewDidTapBuyWithMoney(int moneyInRial);
}
