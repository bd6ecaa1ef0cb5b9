package de.calbezo.core.base;

import java.text.NumberFormat;

/**
 * Prices in AppContext's locale followed by the currency sign.
 */
public enum PriceFormat {
  /** Always two decimals, e.g. 1234.5 and "€" give "1.234,50 €" in German. */
  MEDIUM(2);

  private final int fractionDigits;

  PriceFormat(int fractionDigits) {
    this.fractionDigits = fractionDigits;
  }

  public String format(double price, String currency) {
    NumberFormat format = NumberFormat.getNumberInstance(AppContext.getLocale());
    format.setMinimumFractionDigits(fractionDigits);
    format.setMaximumFractionDigits(fractionDigits);
    return format.format(price) + " " + currency;
  }
}
