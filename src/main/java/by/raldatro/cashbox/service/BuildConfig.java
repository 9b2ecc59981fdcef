package by.raldatro.cashbox.service;

public final class BuildConfig {
  public static final String VERSION = "1.0";

  public static final String NAME = "cashboxService";

  public static final String ENDPOINT_PROD = "https://scb.tillpoint.example";
  public static final String ENDPOINT_WEBKASSA = "https://test-scb.tillpoint.example";
  public static final String ENDPOINT_RALDATRO = "https://opk.dev.northsoft.example";
  public static final String ENDPOINT_CASHBOX = "https://opk.dev.tallyhouse.example";
  public static final String CABINET_PROD_URL = "https://cabinet.tillpoint.example";
  public static final String CABINET_WEBKASSA_URL = "https://test-cabinet.tillpoint.example";
  public static final String CABINET_RALDATRO_URL = "https://cabinet.northsoft.example";
  public static final String CABINET_CASHBOX_URL = "https://cabinet.tallyhouse.example";
  public static final boolean DEBUG = false;

  private BuildConfig() {
  }
}
