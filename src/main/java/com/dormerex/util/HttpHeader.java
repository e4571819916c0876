package com.dormerex.util;

import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * HTTP 헤더 생성을 위한 클래스.
 */
public final class HttpHeader implements HttpRequestHeader, HttpResponseHeader {
    /**
     * RFC 2616을 따라서 헤더에 명시될 날짜를 GMT/UTC형식으로 생성한다.
     *
     * @param date 헤더에 쓰일 날짜
     * @return HTTP 날짜 형식에 맞춰진 날짜 {@link String}
     */
    public static final String getHttpDate(Date date) {
        // A null date gives an empty string instead of throwing.
        String header;
        if (date == null) {
            header = "";
        } else {
            Calendar c = new GregorianCalendar(GMT);
            c.setTime(date);
            header = getHttpDate(c);
        }

        return header;
    }

    /**
     * RFC 2616을 따라서 헤더에 명시될 날짜를 GMT/UTC형식으로 생성한다.
     *
     * @param date 헤더에 쓰일 날짜
     * @return HTTP 날짜 형식에 맞춰진 날짜 {@link String}
     */
    public static final String getHttpDate(Calendar date) {
        String header;
        if (date == null) {
            header = "";
        } else {
            if (date.getTimeZone().getOffset(date.getTimeInMillis()) != 0) {
                // This changes the time zone of the caller's Calendar, not of a copy.
                date.setTimeZone(GMT);
            }
            header = DateFormat.format("E, dd MMM yyyy kk:mm:ss G'M'T", date).toString();
        }

        return header;
    }

    /**
     * 밀리초 단위의 시각을 HTTP 헤더용 날짜 문자열로 변환한다.
     *
     * @param unixTime 밀리초 단위의 시각
     * @return HTTP 날짜 형식에 맞춰진 날짜 {@link String}
     */
    public static final String getHttpDate(long unixTime) {
        return getHttpDate(new Date(unixTime));
    }

    /**
     * This is set when the class loads, so it is ready before any getHttpDate call even though it
     * is declared last.
     */
    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");
}
