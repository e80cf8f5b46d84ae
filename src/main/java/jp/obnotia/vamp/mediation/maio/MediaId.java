/*
 * Holds a maio media ID that is never null or blank, because the constructor throws
 * InvalidParameterException for any other value.
 */
package jp.obnotia.vamp.mediation.maio;

import android.text.TextUtils;

/**
 * このクラスは Maio の MediaId の情報を表します。
 */
public final class MediaId {

    public final String mId;

    /**
     * コンストラクタ。
     * MediaId の値のバリデーションを実施し、妥当な場合にのみインスタンス化されます。
     *
     * @param id MediaId の値
     * @throws InvalidParameterException 無効な値の場合にスローされます
     */
    public MediaId(String id) throws InvalidParameterException {
        // For example, " 123 " becomes "123", while "   " trims to "" and throws.
        String value = (!TextUtils.isEmpty(id)) ? id.trim() : null;
        if (TextUtils.isEmpty(value)) {
            throw new InvalidParameterException();
        }
        mId = value;
    }
}
