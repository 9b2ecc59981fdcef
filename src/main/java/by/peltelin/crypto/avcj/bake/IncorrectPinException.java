package by.peltelin.crypto.avcj.bake;

/**
 * Пароль (пин-код) стороны не подтвержден протоколом выработки ключа.
 */
public class IncorrectPinException extends Exception {

    public IncorrectPinException(String message) {
        super(message);
    }
}
