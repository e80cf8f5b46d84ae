/*
 * Holds a maio zone ID that is never null or blank; the adapter and listener compare callback
 * zones against mId.
 */
package jp.obnotia.vamp.mediation.maio;

import android.text.TextUtils;

/**
 * このクラスはmaio の ZoneId を表します。
 */
public final class ZoneId {

    public final String mId;

    /**
     * コンストラクタ。
     * ZoneId の値のバリデーションを実施し、妥当な場合にのみインスタンス化されます。
     *
     * @param id ZoneIdの値
     * @throws InvalidParameterException 無効な値の場合にスローされます
     */
    public ZoneId(String id) throws InvalidParameterException {
        // For example, " z1 " becomes "z1"; null, "" and whitespace-only input all throw.
        String value = (!TextUtils.isEmpty(id)) ? id.trim() : null;
        if (TextUtils.isEmpty(value)) {
            throw new InvalidParameterException();
        }
        mId = value;
    }
}
