/*
 * Entry point that creates a CashboxService and starts it with the command-line arguments.
 */
package by.raldatro.cashbox.service;

public class Launcher {

    public static void main(String[] args) {
        CashboxService service = new CashboxService();
        service.start(args);
    }
}
