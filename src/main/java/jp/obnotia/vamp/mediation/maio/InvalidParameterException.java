package jp.obnotia.vamp.mediation.maio;

/**
 * このクラスはパラメータが不正な場合にスローされる例外です。
 */
public class InvalidParameterException extends Exception {
}
