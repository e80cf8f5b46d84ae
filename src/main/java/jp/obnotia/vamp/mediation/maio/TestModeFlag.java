/*
 * Fixes test mode once, at construction, from the configuration's flag plus a placement ID
 * override; MaioAdapter.load passes mTestOn to MaioAds.setAdTestMode.
 */
package jp.obnotia.vamp.mediation.maio;

import jp.obnotia.vamp.mediation.AdapterConfiguration;

/**
 * このクラスは、テストモードの有効/無効を表します。
 * プレースメント ID が 59756 の場合は、設定に関わらずテストモードとして扱います。
 */
public final class TestModeFlag {

    public final boolean mTestOn;

    public TestModeFlag(AdapterConfiguration configuration) {
        boolean testModeFlag = configuration.isTestMode();
        if (configuration.getPlacementID().equals("59756")) {
            testModeFlag = true;
        }
        mTestOn = testModeFlag;
    }
}
