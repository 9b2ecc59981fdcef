package by.peltelin.crypto.avcj.bake;

/**
 * Сообщение протокола выработки ключа имеет неверный формат или содержание.
 */
public class IllegalMesssageException extends Exception {

    public IllegalMesssageException(String message) {
        super(message);
    }
}
