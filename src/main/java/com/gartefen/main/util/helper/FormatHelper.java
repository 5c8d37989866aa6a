/*
 * Turns prices, percentages, distances, counts, dates and time intervals into display strings.
 * Most overloads only fill in defaults and delegate to one fully parameterised method. Words,
 * units and signs come from string resources through App.getInstance(), so those methods need the
 * application instance to exist. Each date method builds its own SimpleDateFormat, so no formatter
 * state is shared between calls; times use the default time zone.
 */
package com.gartefen.main.util.helper;

import android.support.annotation.NonNull;
import android.text.format.DateUtils;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.model.MoneyAmount;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class FormatHelper {
  private static final String SPACE = " ";
  /**
   * Cap threshold for formatPrice: a total equal to it shows as "1M", a larger one as "1M+".
   */
  public static final double MILLION = Math.pow(10, 6);

  /**
   * Whole units only, zero cents hidden, and capped at one million because overMillion is false.
   */
  public static String formatPrice(MoneyAmount price){
    return formatPrice(price.getAmountVal(), 1, 0, false, true, false);
  }
  /**
   * Unlike the MoneyAmount overload, this passes overMillion as true, so large values are printed
   * in full.
   */
  public static String formatPrice(double price){
    return formatPrice(price, 1, 0, false, true, true);
  }

  public static String formatPrice(double price, int count, int decimalCharCount, boolean showSignAlways, boolean hideZeroCents, boolean overMillion) {
    double totalPrice = 0;
    // The total is built by repeated addition, so a count of zero or less gives 0 and prints "0".
    for (int i = 0; i < count; i++) {
      totalPrice += price;
    }

    // A negative total gets "- 1M" or "- 1M+" whatever showSignAlways is set to.
    if (!overMillion) {
      if (Math.abs(totalPrice) == MILLION) {
        return totalPrice > 0 ? (showSignAlways ? "+ 1M" : "1M") : "- 1M";
      } else if (Math.abs(totalPrice) > MILLION) {
        return totalPrice > 0 ? (showSignAlways ? "+ 1M+" : "1M+") : "- 1M+";
      }
    }

    StringBuilder formatted = new StringBuilder();
    // Math.ceil rounds toward positive infinity: 12.3 becomes 13, but -12.3 becomes -12.
    long roundPrice = (long) Math.ceil(totalPrice);
    long decimal = 0;

    // Only 1 to 4 decimal places are honoured; any other value behaves as 0.
    if (decimalCharCount > 0 && decimalCharCount < 5) {
      int pow = (int) Math.pow(10, decimalCharCount);
      // Example with 2 places: 12.345 gives ceil(1234.5) = 1235, so decimal = 35 and roundPrice =
      // 12; -12.345 gives -1234, decimal = 34, roundPrice = -12.
      long tmpPrice = (long) Math.ceil(totalPrice * pow);
      decimal = Math.abs(tmpPrice % pow);
      roundPrice = tmpPrice / pow;
    }

    // Digits are appended without a sign, which is added after; this keeps a total such as -0.5 as
    // "- 0.50" even though roundPrice is 0.
    formatted.append(Math.abs(roundPrice));

    if(totalPrice < 0) {
      formatted.insert(0, "-");
    }

    if (showSignAlways && totalPrice > 0) {
      formatted.insert(0, "+");
    }
    // Inserting right to left at fixed offsets from the original length keeps each later index
    // valid: "1234567" becomes "1234 567", then "1 234 567". The sign counts in the length, so
    // "-123" becomes "- 123". Groups stop after three separators.
    int length = formatted.length();
    if (length > 3) {
      formatted.insert(length - 3, SPACE);
    }
    if (length > 6) {
      formatted.insert(length - 6, SPACE);
    }
    if (length > 9) {
      formatted.insert(length - 9, SPACE);
    }

    if (formatted.length() >= 2) { // Keep a space after the sign: "-8" becomes "- 8"
      char char0 = formatted.charAt(0);
      char char1 = formatted.charAt(1);

      // Skipped when grouping already put a space after the sign, so there is never a double
      // space.
      if ((char0 == '-' || char0 == '+') && char1 != ' ') {
        formatted.insert(1, SPACE);
      }
    }

    if (decimalCharCount > 0 && decimalCharCount < 5) {
      boolean zeroCents = decimal == 0;
      // With hideZeroCents, a zero fraction is dropped entirely rather than printed as ".00".
      if (!hideZeroCents || !zeroCents) {
        formatted.append(".");
        String decimalVal = "" + decimal;
        int i = 0;
        // Left-pads the fraction to the requested width: decimal 5 with 2 places prints ".05".
        while (decimalVal.length() + i < decimalCharCount) {
          formatted.append(0);
          i++;
        }
        formatted.append(decimalVal);
      }
    }

    return formatted.toString();
  }

  /**
   * Null amounts are replaced with MoneyAmount.NULL, and both amounts are truncated to int before
   * comparing.
   */
  public static String formatPercent(MoneyAmount price1, MoneyAmount price2) {
    if (price1 == null) {
      price1 = MoneyAmount.NULL;
    }
    if (price2 == null) {
      price2 = MoneyAmount.NULL;
    }

    int price = (int) price1.getAmountVal();
    int newPrice = (int) price2.getAmountVal();
    return formatPercent(price, newPrice);
  }

  /**
   * The old price 0 gives the minus resource + "0", the new price 0 gives minus + "100". Otherwise
   * the change is truncated to a whole percent: 200 to 150 gives v = 25, printed as "-25" through
   * the negation. 200 to 250 gives v = -25, printed as the plus resource + "25".
   */
  private static String formatPercent(int price, int newPrice) {
    String s;
    if (price == 0) {
      s = App.getInstance().getString(R.string.minus) + "0" + App.getInstance().getString(R.string.percent);
    } else if (newPrice == 0) {
      s = App.getInstance().getString(R.string.minus) + "100" + App.getInstance().getString(R.string.percent);
    } else {
      long v = (int) (100 - (double) newPrice / price * 100);
      s = (v >= 0 ? "" : App.getInstance().getString(R.string.plus)) + (-v) + App.getInstance().getString(R.string.percent);
    }
    return s;
  }

  /**
   * Below 1000 the value is truncated. Otherwise it is divided by 1000 and rounded to one decimal:
   * 1250 gives round(12.5) / 10 = 1.3, and 1000 gives 1.0.
   */
  public static String formatDistance(double distance) {
    String s;
    if (distance < 1000) {
      s = (int) distance + App.getInstance().getString(R.string.suffix_m);
    } else {
      double dest = (double) Math.round(distance / 100) / 10;
      s = dest + App.getInstance().getString(R.string.suffix_km);
    }
    return s;
  }

  public static String formatCount(long count) {
    // This default also prints zero, whereas the withSpace-only overload hides it.
    return formatCount(count, false, true);
  }

  public static String formatCount(long count, boolean withSpace) {
    return formatCount(count, withSpace, false);
  }

  /**
   * Negative counts, and zero without withZero, give an empty string, not "0". Example: 1250 gives
   * round(12.5) / 10 = 1.3 plus the kilo resource, 2340000 gives 2.3 plus mega. 999950 rounds up
   * to "1000.0" with kilo, since the branch is chosen before rounding.
   */
  public static String formatCount(long count, boolean withSpace, boolean withZero) {
    String result = "";
    if (count > 0 || (count == 0 && withZero)) {
      if (withSpace) {
        result += " ";
      }
      if (count < 1000) {
        result += String.valueOf(count);
      } else if (count < 1000000) {
        double c = (double) Math.round(count / 100.0) / 10;
        result += c + App.getInstance().getString(R.string.kilo);
      } else {
        double c = (double) Math.round(count / 100000.0) / 10;
        result += c + App.getInstance().getString(R.string.mega);
      }
    }
    return result;
  }

  public static String formatPcs(long pcs){
    return pcs + App.getInstance().getString(R.string.pcs);
  }

  public static String formatItemCount(int count) {
    return String.format("(%d%s)", count, App.getInstance().getString(R.string.items));
  }

  /**
   * Locale.US keeps the digits Western whatever the device locale is.
   */
  public static String orderDate(long millis) {
    return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(millis);
  }

  public static String orderDateShort(long millis) {
    return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(millis);
  }

  /**
   * monthOfYear is zero-based, as in Calendar, so 0 prints "01". The output is dd.MM.yyyy with no
   * padding on the year.
   */
  public static String formatDate(int dayOfMonth, int monthOfYear, int year) {
    monthOfYear += 1;
    return (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth) + "." +
        (monthOfYear < 10 ? "0" + monthOfYear : monthOfYear) + "." + year;
  }

  /**
   * Same zero-based month, printed as yyyy-MM-dd; formatDateFromISO reads this back.
   */
  public static String formatDateISO(int dayOfMonth, int monthOfYear, int year) {
    monthOfYear += 1;
    return year + "-" +
        (monthOfYear < 10 ? "0" + monthOfYear : monthOfYear) + "-" +
        (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
  }

  public static String formatDate(long millis) {
    Date date = new Date(millis);
    // Compares calendar days in the default time zone. The time printed uses the default time
    // zone.
    return DateUtils.isToday(millis)
        ? App.getInstance().getString(R.string.today) + new SimpleDateFormat("/HH:mm").format(date)
        : new SimpleDateFormat("dd.MM.yyyy/HH:mm").format(date);
  }

  /**
   * Today's date is replaced by the today resource; both branches join date and time with the at
   * resource.
   */
  public static String formatDateTime(long millis) {
    Date date = new Date(millis);
    return DateUtils.isToday(millis)
        ? App.getInstance().getString(R.string.today) + App.getInstance().getString(R.string.at) + new SimpleDateFormat("HH:mm").format(date)
        : new SimpleDateFormat("dd.MM.yyyy").format(date) + App.getInstance().getString(R.string.at) + new SimpleDateFormat("HH:mm").format(date);
  }

  public static String formatFileName(long millis) {
    Date date = new Date(millis);
    // Millisecond precision, so two calls within the same millisecond produce the same name.
    final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HHmmssSSS");
    return df.format(date);
  }

  public static String formatCounterAmount(int count) {
    return formatCounterAmount(count, false);
  }

  public static String formatCounterAmount(int count, int digits) {
    return formatCounterAmount(count, digits, false);
  }

  public static String formatCounterAmount(int count, boolean withSpace) {
    return formatCounterAmount(count, 2, withSpace);
  }

  /**
   * max is the largest number with the given digit count: 2 digits gives 9 + 90 = 99, so 150
   * prints "99+". With 0 digits the loop never runs, so any positive count prints "0+".
   */
  public static String formatCounterAmount(int count, int digits, boolean withSpace) {
    String result = "";
    if (withSpace) {
      result += " ";
    }
    int max = 0;
    for (int i = 1; i < Math.pow(10, digits); i *= 10) {
      max += i * 9;
    }
    if (count <= max) {
      result += String.valueOf(count);
    } else {
      result += max + "+";
    }

    return result;
  }

  /**
   * Returns null when time is earlier than currentMillis. Example: a delta of 90061000 ms gives 25
   * h 1 min 1 s, which prints as 1 plus the days resource, then "01:01:01".
   */
  public static String formatInterval(long time, long currentMillis){
    String s;
    long delta = time - currentMillis;
    if(delta < 0){
      s = null ;
    } else {
      long sec = delta / 1000;
      long hours = sec / 3600;
      sec = sec % 3600;
      long min = sec / 60;
      sec = sec % 60;
      long days = hours / 24;
      hours = hours % 24;

      s = "";
      s += (days > 0 ? days + App.getInstance().getString(R.string.days) : "")
          + (hours < 10 ? "0" + hours : hours) + ":"
          + (min < 10 ? "0" + min : min) + ":"
          + (sec < 10 ? "0" + sec : sec);
    }

    return s;
  }

  public static String formatOrder(String orderNum){
    // The order number fills the format argument of the order string resource.
    String s = App.getInstance().getString(R.string.order, orderNum);
    return s;
  }

  @NonNull
  public static Calendar formatDateFromISO(String date) {
    // With a null input the calendar keeps the current date and time. Otherwise only year, month
    // and day are set, so the time of day still comes from now. The input must have three numeric
    // dash-separated parts, or parsing throws; the month is converted back to zero-based.
    Calendar calendar = new GregorianCalendar();
    if (date != null) {
      String[] parts = date.split("-");
      calendar.set(GregorianCalendar.YEAR, Integer.parseInt(parts[0]));
      calendar.set(GregorianCalendar.MONTH, Integer.parseInt(parts[1]) - 1);
      calendar.set(GregorianCalendar.DAY_OF_MONTH, Integer.parseInt(parts[2]));
    }
    return calendar;
  }

}
