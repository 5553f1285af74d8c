/*
 * Stand-in for the app's REST server, for running and testing the app on this machine.
 * The catalog: cars, service categories, services with their MAIN / ADD ON type and a price per
 * car type, coupons, the day's time slots and the points settings, read from one plain data file
 * (stubs/server/catalog.json, or the file named by the system property standin.catalog).
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Holds the parsed catalog in plain lists that load() fills once; each lookup scans its list in
 * file order and returns the first match or null, so a duplicated id or code resolves to the entry
 * written first.
 */
final class Catalog {

    static final String DEFAULT_PATH = "stubs/server/catalog.json";

    static final class Car {
        String id, carName, carType, brand;
    }

    static final class Category {
        String serviceId, serviceTitle, serviceDesc, status, url;
    }

    static final class Service {
        String carServiceId, serviceId, carServiceType, carServiceName, carServiceDesc;
        /** car type (as written in the catalog) to price in rupees */
        final Map<String, Double> prices = new LinkedHashMap<>();

        /** The price for the car type (case-insensitive), or null when there is none. */
        Double priceFor(String carType) {
            // A scan rather than get() lets a request for "suv" find a key written "SUV"; a null
            // carType matches nothing, because equalsIgnoreCase(null) is false, so the result is
            // null.
            for (Map.Entry<String, Double> e : prices.entrySet()) {
                if (e.getKey().equalsIgnoreCase(carType)) {
                    return e.getValue();
                }
            }
            return null;
        }
    }

    static final class Coupon {
        String couponCode;
        /**
         * Read with num, so a field missing from the coupon's entry becomes 0.
         */
        double discount, minPurchase, maxDiscountAmount;
        /**
         * Kept as text and parsed again on each call, so a "today+N" bound moves with the server's
         * clock instead of being fixed when the catalog loads.
         */
        String validFrom, validTo;

        LocalDate fromDate() {
            return relativeDate(validFrom);
        }

        LocalDate toDate() {
            return relativeDate(validTo);
        }

        boolean validOn(LocalDate day) {
            // Both ends are inclusive: with validFrom "today" and validTo "today+2", today through
            // today+2 pass and today+3 fails.
            return !day.isBefore(fromDate()) && !day.isAfter(toDate());
        }
    }

    final List<Car> cars = new ArrayList<>();
    final List<Category> categories = new ArrayList<>();
    final List<Service> services = new ArrayList<>();
    final List<Coupon> coupons = new ArrayList<>();
    final List<String> timeSlots = new ArrayList<>();
    /**
     * Stays 0 when the catalog has no points object.
     */
    double earnPercent;

    /** The catalog path: the system property standin.catalog, else stubs/server/catalog.json. */
    static Path path() {
        return Paths.get(System.getProperty("standin.catalog", DEFAULT_PATH)).toAbsolutePath();
    }

    static Catalog load() {
        Path p = path();
        // Checking first gives a message that names the resolved path and the property to set,
        // rather than a bare I/O error.
        if (!Files.isRegularFile(p)) {
            throw new IllegalStateException("Stand-in server: catalog not found at " + p
                    + " (run from the project folder, or set -Dstandin.catalog=PATH)");
        }
        // Any I/O or parse failure, including a RuntimeException thrown inside parse for a
        // malformed entry, is rethrown as IllegalStateException naming the path.
        try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
            return parse(new Gson().fromJson(r, JsonObject.class));
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Stand-in server: cannot read catalog " + p + ": " + e, e);
        }
    }

    /**
     * Every section is optional: a missing array parses as empty and missing fields become "" or
     * 0, so a partial catalog still loads; an array element that is not an object throws on
     * getAsJsonObject.
     */
    private static Catalog parse(JsonObject root) {
        Catalog c = new Catalog();
        for (JsonElement e : array(root, "cars")) {
            JsonObject o = e.getAsJsonObject();
            Car car = new Car();
            car.id = str(o, "id");
            car.carName = str(o, "carName");
            car.carType = str(o, "carType");
            car.brand = str(o, "brand");
            c.cars.add(car);
        }
        for (JsonElement e : array(root, "serviceCategories")) {
            JsonObject o = e.getAsJsonObject();
            Category cat = new Category();
            cat.serviceId = str(o, "serviceId");
            cat.serviceTitle = str(o, "serviceTitle");
            cat.serviceDesc = str(o, "serviceDesc");
            cat.status = str(o, "status");
            cat.url = str(o, "url");
            c.categories.add(cat);
        }
        for (JsonElement e : array(root, "services")) {
            JsonObject o = e.getAsJsonObject();
            Service s = new Service();
            s.carServiceId = str(o, "carServiceId");
            s.serviceId = str(o, "serviceId");
            s.carServiceType = str(o, "carServiceType");
            s.carServiceName = str(o, "carServiceName");
            s.carServiceDesc = str(o, "carServiceDesc");
            // Without a prices object the map stays empty and priceFor gives null for every car
            // type; a price that is not a number throws here.
            JsonObject prices = o.getAsJsonObject("prices");
            if (prices != null) {
                for (Map.Entry<String, JsonElement> pe : prices.entrySet()) {
                    s.prices.put(pe.getKey(), pe.getValue().getAsDouble());
                }
            }
            c.services.add(s);
        }
        for (JsonElement e : array(root, "coupons")) {
            JsonObject o = e.getAsJsonObject();
            Coupon cp = new Coupon();
            cp.couponCode = str(o, "couponCode");
            cp.discount = num(o, "discount");
            cp.minPurchase = num(o, "minPurchase");
            cp.maxDiscountAmount = num(o, "maxDiscountAmount");
            cp.validFrom = str(o, "validFrom");
            cp.validTo = str(o, "validTo");
            cp.fromDate();
            cp.toDate(); // fail at load time on a bad date
            c.coupons.add(cp);
        }
        for (JsonElement e : array(root, "timeSlots")) {
            c.timeSlots.add(e.getAsString());
        }
        JsonObject points = root.getAsJsonObject("points");
        c.earnPercent = points == null ? 0 : num(points, "earnPercent");
        return c;
    }

    /** yyyy-MM-dd, or today, today+N, today-N (N days), counted from the server's today. */
    static LocalDate relativeDate(String s) {
        // A null or blank date becomes "", which LocalDate.parse rejects, so a coupon without
        // validFrom or validTo fails at load time.
        String t = s == null ? "" : s.trim();
        if (t.startsWith("today")) {
            // Trace for "today + 3": the rest " + 3" trims to "+ 3", loses its spaces to "+3",
            // drops the "+" to "3", and gives now plus 3 days; "today-2" parses as -2 and goes
            // back 2 days.
            String rest = t.substring(5).trim().replace(" ", "");
            long days = rest.isEmpty() ? 0 : Long.parseLong(rest.startsWith("+") ? rest.substring(1) : rest);
            return LocalDate.now().plusDays(days);
        }
        return LocalDate.parse(t);
    }

    Car car(String id) {
        // Ids come from str and so are never null; a null argument matches nothing and yields
        // null.
        return find(cars, car -> car.id.equals(id));
    }

    Category category(String serviceId) {
        return find(categories, cat -> cat.serviceId.equals(serviceId));
    }

    Service service(String carServiceId) {
        return find(services, s -> s.carServiceId.equals(carServiceId));
    }

    Coupon coupon(String code) {
        // Coupon codes match ignoring case, unlike the other lookups, which compare exactly.
        return find(coupons, cp -> cp.couponCode.equalsIgnoreCase(code));
    }

    private static <T> T find(List<T> items, Predicate<T> match) {
        for (T item : items) {
            if (match.test(item)) {
                return item;
            }
        }
        return null;
    }

    /** The car type as the catalog writes it (matched case-insensitively), or null if unknown. */
    String carType(String carType) {
        // Cars are searched before the price keys, so a car's spelling wins: with a car typed
        // "SUV" and a price key "suv", the input "Suv" returns "SUV".
        for (Car car : cars) {
            if (car.carType.equalsIgnoreCase(carType)) {
                return car.carType;
            }
        }
        for (Service s : services) {
            for (String t : s.prices.keySet()) {
                if (t.equalsIgnoreCase(carType)) {
                    return t;
                }
            }
        }
        return null;
    }

    private static Iterable<JsonElement> array(JsonObject o, String key) {
        JsonArray a = o.getAsJsonArray(key);
        // Absence gives an empty list; a key present with a non-array value makes getAsJsonArray
        // throw, which load reports.
        return a == null ? Collections.<JsonElement>emptyList() : a;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Both a missing key and JSON null become "", which keeps every field non-null for the
        // equals calls in the lookups.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // A missing or null value becomes 0; a non-numeric string makes getAsDouble throw.
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }
}
