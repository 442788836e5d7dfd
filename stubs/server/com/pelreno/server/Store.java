// Part of the stand-in for the app's server (stubs/server): the held data and its helpers.
package com.pelreno.server;

import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads stubs/server/data.json (relative to the working directory, the project root) into memory.
 * All its dates are moved by whole weeks so that the daily history ends within the last seven
 * days, on the same weekdays. Also: the server's base URL, Persian (Jalali) dates, pages of ten and new ids.
 */
final class Store {
    static final String DATA_FILE = "stubs/server/data.json";
    static final ZoneOffset TEHRAN = ZoneOffset.ofHoursMinutes(3, 30);
    static final int PAGE = 10;
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    final String base;
    final JSONObject data;
    private int nextId = 1000;

    Store(String base) {
        this.base = base;
        try {
            data = new JSONObject(new String(java.nio.file.Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
            moveDates();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(DATA_FILE + ": " + e.getMessage(), e);
        }
    }

    /** Moves every date of the data by the whole weeks that bring the history to this week. */
    private void moveDates() throws JSONException {
        LocalDate latest = LocalDate.MIN;
        for (JSONObject s : list("symbols")) {
            JSONArray h = s.getJSONArray("history");
            LocalDate last = LocalDate.parse(h.getJSONArray(h.length() - 1).getString(0));
            if (last.isAfter(latest)) latest = last;
        }
        long shift = Math.floorDiv(ChronoUnit.DAYS.between(latest, today()), 7) * 7;
        for (JSONObject s : list("symbols")) {
            JSONArray h = s.getJSONArray("history");
            for (int i = 0; i < h.length(); i++) {
                h.getJSONArray(i).put(0, LocalDate.parse(h.getJSONArray(i).getString(0)).plusDays(shift).toString());
            }
        }
        for (String key : new String[]{"news", "messages", "analyses", "ipos", "codal", "filterGram", "comments"}) {
            for (JSONObject item : list(key)) {
                for (String field : new String[]{"date", "sent", "published"}) {
                    if (item.has(field)) item.put(field, stamp(stamp(item.getString(field)).plusDays(shift)));
                }
            }
        }
    }

    static LocalDate today() {
        return LocalDate.now(TEHRAN);
    }

    static LocalDateTime now() {
        return LocalDateTime.now(TEHRAN).withSecond(0).withNano(0);
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    /** The address of a held file ("news.png"), or "" for none. */
    String url(String file) {
        return file.isEmpty() ? "" : base + "files/" + file;
    }

    List<JSONObject> list(String key) throws JSONException {
        return objects(data.getJSONArray(key));
    }

    static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }

    /** The items of data[key] sorted by their stamp in field, newest first. */
    List<JSONObject> newestFirst(String key, String field) throws JSONException {
        List<JSONObject> out = list(key);
        sort(out, o -> o.getString(field), true);
        return out;
    }

    /** A function that JSON calls may refuse: Android's org.json throws the checked JSONException. */
    interface Fn<T, R> {
        R apply(T t) throws JSONException;
    }

    /** Sorts by the key, largest first when descending; ties keep their order. */
    static <T, K extends Comparable<? super K>> void sort(List<T> list, Fn<T, K> key, boolean descending) throws JSONException {
        Map<T, K> keys = new IdentityHashMap<>();
        for (T t : list) keys.put(t, key.apply(t));
        Comparator<T> order = Comparator.comparing(keys::get);
        list.sort(descending ? order.reversed() : order);
    }

    JSONObject symbol(String isin) throws JSONException {
        for (JSONObject s : list("symbols")) if (s.getString("isin").equals(isin)) return s;
        return null;
    }

    JSONObject symbolByNamad(String namad) throws JSONException {
        for (JSONObject s : list("symbols")) if (s.getString("namad").equals(namad.trim())) return s;
        return null;
    }

    /** Page pageNo (from 1) of ten rows; [] past the end. */
    static JSONArray page(List<?> rows, int pageNo) {
        JSONArray out = new JSONArray();
        for (int i = (pageNo - 1) * PAGE; i < rows.size() && i < pageNo * PAGE; i++) out.put(rows.get(i));
        return out;
    }

    static LocalDateTime stamp(String text) {
        return LocalDateTime.parse(text, STAMP);
    }

    static String stamp(LocalDateTime time) {
        return time.format(STAMP);
    }

    /** "1404/03/21" for a Gregorian date. */
    static String jalali(LocalDate date) {
        int[] j = toJalali(date.getYear(), date.getMonthValue(), date.getDayOfMonth());
        return String.format("%d/%02d/%02d", j[0], j[1], j[2]);
    }

    /** "1404/03/21 10:30" for a stamp "2025-06-11 10:30". */
    static String jalaliTime(String stamp) {
        LocalDateTime t = stamp(stamp);
        return jalali(t.toLocalDate()) + String.format(" %02d:%02d", t.getHour(), t.getMinute());
    }

    /** The usual arithmetic conversion of a Gregorian day to the Jalali calendar. */
    static int[] toJalali(int gy, int gm, int gd) {
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + before[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        long jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return new int[]{(int) jy, (int) jm, (int) jd};
    }
}
