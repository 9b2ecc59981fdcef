// Stand-in for the fiscal token: its non-volatile memory (identity, key and certificate, PIN/PUK and their retry
// counters, clock, counters, shift, documents), kept as JSON in <stubs.state.dir>/token.json.
package stubs.token;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TokenState {
    static final int MAX_TRIES = 10;
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).enable(SerializationFeature.INDENT_OUTPUT);

    // identity, written into the certificate when it is issued
    public String organization = "ООО «Пример»";
    public String cashRegisterId = "300123456";
    public String unp = "190123456";
    public String serial = "0A01000123";
    public String city = "Минск";
    public String address = "г. Минск, ул. Примерная, 1";
    public String registrationNumber = "23456789";
    public String model = "Cashbox Service";
    public String operatorName = "Оператор фискальных данных";
    public String operatorCode = "90";
    public byte[] privateKey;
    public byte[] certificate;

    public String pin = "1234";
    public String puk = "12345678";
    public int pinTries = MAX_TRIES;
    public int pukTries = MAX_TRIES;
    /** Login protocol: V1 (the terminal is BPACE party A) or V2; system property stubs.token.login overrides it. */
    public String login = "V1";
    public String label = "";
    /** Token clock = system clock + this many ms (set by time sync). */
    public long clockOffset;
    public long signCounter;
    public long nextChequeNumber = 1;
    public byte[] lastChequeId = new byte[0];

    public int shiftNumber;
    public boolean shiftOpen;
    public byte[] shiftOpenDate;
    public byte[] shiftCloseDate;
    public List<Rate> rates = new ArrayList<>();
    /** Cancellations and corrections of the open shift. */
    public List<Adjustment> adjustments = new ArrayList<>();
    /** Cash left in the box by the closed shifts, in hundredths per currency. */
    public Map<String, Long> cashCarried = new LinkedHashMap<>();
    /** Documents still in the queue, and those of the open shift. */
    public List<Doc> documents = new ArrayList<>();

    public static final class Rate {
        public String currency;
        public long units;
        public int scale;
        public long unscaled;
    }

    public static final class Adjustment {
        public String currency;
        public long cancelCount;
        public long cancelSum;
        public long correctionCount;
        public long correctionSum;
    }

    public static final class Doc {
        public byte[] id;
        public byte[] body;
        public byte[] sign;
        public long counter;
        public int shift;
        public boolean queued = true;
    }

    static TokenState load(Path file) throws IOException {
        return Files.exists(file) ? MAPPER.readValue(file.toFile(), TokenState.class) : new TokenState();
    }

    void save(Path file) throws IOException {
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        MAPPER.writeValue(tmp.toFile(), this);
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
