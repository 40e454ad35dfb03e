/*
 * Callback through which a donation row reports the index and link of a tapped button.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Views;

public interface DonateIconItemLayoutDelegate {
    void donateIconItemLayoutDidTapButton(int index, String link);
}
