/*
 * Stand-in for the app's REST server, for running and testing the app on this machine.
 * The work behind the 19 endpoints of the app's APIMethod, with the state (accounts, OTPs,
 * appointments, points entries) kept in memory while the server runs. Every answer is a JSON
 * object with statusCode (a string) and statusMessage, and the endpoint's list fields always
 * present. The SMS gateway is a host service: each SMS is written to System.out as one line,
 * "SMS to <number> from AD-PRWHLS: <text>", the text starting with the OTP.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Keeps every account, OTP, booking and points entry in memory for the life of the object. handle
 * is the only instance entry point and is synchronized, so calls run one at a time against this
 * shared state.
 */
final class Backend {

    static final String SMS_SENDER = "AD-PRWHLS";
    /**
     * Only bookings with this status hold a time slot, count as upcoming, and can be updated or
     * cancelled.
     */
    static final String BOOKED = "Booked";
    static final String CANCELLED = "Cancelled";

    /**
     * Used with matches(), so the whole trimmed value must be exactly ten digits: "+919876543210"
     * or "98765 43210" is refused.
     */
    private static final Pattern MOBILE = Pattern.compile("\\d{10}");

    /**
     * Each OTP is tagged with its purpose. signUp and updatePassword accept only OTPs of their own
     * purpose, while verifyOtp looks only at the newest OTP of a number, whatever its purpose.
     */
    private enum Purpose { SIGN_UP, FORGOT_PASSWORD, BOOKING }

    /**
     * Stored in accounts under mobileNo; every field is a trimmed string from the sign-up body,
     * empty when the body lacks it.
     */
    private static final class Account {
        String mobileNo, name, email, carRegNo, dob, doa, insuranceExpiryDate, password, carId, referredCode;
    }

    /**
     * An OTP moves from sent to verified (verifyOtp) to consumed (signUp or updatePassword); each
     * step happens at most once.
     */
    private static final class Otp {
        String code, messageId;
        Purpose purpose;
        boolean verified;   // verify_otp accepted it (an OTP is used once)
        boolean consumed;   // sign_up or update_password has spent the verification
    }

    /**
     * appointmentNo comes from nextAppointmentNo and is unique; owner is the account's mobile
     * number; serviceIds holds catalogue ids without duplicates, in the order first sent.
     */
    private static final class Booking {
        String appointmentNo, owner, carRegNo, carType, carName, timeSlot, totalAmt, status, location, couponCode;
        LocalDate pickDate;
        int pickDrop;
        double discount;
        List<String> serviceIds = new ArrayList<>();
    }

    /**
     * points is signed: a redemption is stored negative and an award positive, and the balance is
     * their sum.
     */
    private static final class PointsEntry {
        String owner, appointmentNo, description;
        long dateTime;
        int points;
    }

    private final Catalog catalog;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    /**
     * Each number's list is in send order, so its last element is the newest OTP.
     */
    private final Map<String, List<Otp>> otps = new HashMap<>();
    private final List<Booking> bookings = new ArrayList<>();
    private final List<PointsEntry> points = new ArrayList<>();
    /**
     * Advanced only when a booking is actually stored, so refused bookings leave no gaps in the
     * numbering.
     */
    private int nextAppointmentNo = 1001;
    /**
     * One counter for all numbers, giving messageIds MSG1, MSG2 and so on in send order.
     */
    private int nextMessageId = 1;

    Backend(Catalog catalog) {
        this.catalog = catalog;
    }

    /** A thrown answer: a non-200 statusCode with a message, plus the endpoint's list fields. */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Refusal(String code, String message) {
            // Suppression and stack-trace capture are turned off; the exception only carries an
            // answer, so creating one stays cheap.
            super(message, null, false, false);
            this.code = code;
        }
    }

    /**
     * Answers one call. path is the endpoint path without the /rest/ prefix; query holds the
     * query-string parameters; body is the parsed JSON body (an empty object when there is none).
     */
    synchronized Map<String, Object> handle(String endpoint, Map<String, String> query, JsonObject body) {
        // Handlers fill this map in place and report success through ok; a Refusal thrown at any
        // point replaces it below.
        Map<String, Object> answer = emptyAnswer(endpoint);
        try {
            switch (endpoint) {
                case "sign_up": signUp(body, answer); break;
                case "auth": auth(query, answer); break;
                case "generate_otp": generateOtp(query, answer); break;
                case "booking_otp": bookingOtp(query, answer); break;
                case "verify_otp": verifyOtp(query, answer); break;
                case "forgot_password_otp": forgotPasswordOtp(query, answer); break;
                case "update_password": updatePassword(query, answer); break;
                case "cars": cars(answer); break;
                case "get_time_slots": timeSlots(query, answer); break;
                case "appointment_details/add": addAppointment(query, body, answer); break;
                case "appointment_details/update": updateAppointment(query, body, answer); break;
                case "appointment_details/cancel": cancelAppointment(query, answer); break;
                case "appointment_details": appointments(query, answer, false); break;
                case "appointment_details/history": appointments(query, answer, true); break;
                case "validate_coupon": validateCoupon(query, answer); break;
                case "services": services(answer); break;
                case "wallet_history": walletHistory(query, answer); break;
                case "today_deals": todayDeals(answer); break;
                case "car_services": carServices(query, answer); break;
                // An unknown path still gets an answer map rather than an exception, with 404 as
                // its statusCode.
                default: throw new Refusal("404", "No such endpoint: " + endpoint);
            }
        } catch (Refusal r) {
            // Rebuilt from scratch so any field a handler put in before it threw is dropped, and
            // the list fields are back to empty.
            answer = emptyAnswer(endpoint);
            answer.put("statusCode", r.code);
            answer.put("statusMessage", r.getMessage());
            // validate_coupon carries its message in status on success too, so a failure fills
            // that field the same way.
            if (endpoint.equals("validate_coupon")) {
                answer.put("status", r.getMessage());
            }
        }
        return answer;
    }

    /** statusCode and statusMessage first, then the endpoint's list fields, empty. */
    static Map<String, Object> emptyAnswer(String endpoint) {
        // Insertion order is kept, so statusCode and statusMessage iterate ahead of the list
        // fields.
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("statusCode", "200");
        a.put("statusMessage", "OK");
        switch (endpoint) {
            case "cars": a.put("carsList", new ArrayList<>()); break;
            case "services": a.put("servicesList", new ArrayList<>()); break;
            case "car_services": a.put("carServicesList", new ArrayList<>()); break;
            case "get_time_slots": a.put("timeSlots", new ArrayList<>()); break;
            case "appointment_details":
            case "appointment_details/history": a.put("appointmentsList", new ArrayList<>()); break;
            case "today_deals": a.put("couponsList", new ArrayList<>()); break;
            // wallet_history also gets a zero balance, so pointsLeft is there on failure as well.
            case "wallet_history":
                a.put("pointsLeft", 0);
                a.put("redeemPointsList", new ArrayList<>());
                break;
            default: break;
        }
        return a;
    }

    /**
     * Overwrites the 200 set by emptyAnswer; creation handlers pass "201".
     */
    private static void ok(Map<String, Object> answer, String code, String message) {
        answer.put("statusCode", code);
        answer.put("statusMessage", message);
    }

    // ---------------------------------------------------------------- accounts and OTPs

    private void signUp(JsonObject body, Map<String, Object> answer) {
        // The checks run in this order: number format, not already registered, a verified and
        // unspent SIGN_UP OTP, then the required fields.
        String mobileNo = text(body, "mobileNo");
        requireMobile(mobileNo);
        if (accounts.containsKey(mobileNo)) {
            throw new Refusal("409", "An account with mobile number " + mobileNo + " already exists. Please sign in.");
        }
        // Only the newest SIGN_UP OTP counts, so requesting a new code after verifying the old one
        // blocks sign-up until the new one is verified.
        Otp otp = latest(mobileNo, Purpose.SIGN_UP);
        if (otp == null || !otp.verified || otp.consumed) {
            throw new Refusal("403", "Please verify the OTP sent to " + mobileNo + " before creating the account.");
        }
        Account a = new Account();
        a.mobileNo = mobileNo;
        a.name = text(body, "name");
        a.email = text(body, "email");
        a.carRegNo = text(body, "carRegNo");
        a.dob = text(body, "dob");
        a.doa = text(body, "doa");
        a.insuranceExpiryDate = text(body, "insuranceExpiryDate");
        a.password = text(body, "password");
        a.carId = text(body, "carId");
        a.referredCode = text(body, "referredCode");
        // email, dob, doa, insuranceExpiryDate and referredCode may all be empty.
        if (a.name.isEmpty()) {
            throw new Refusal("400", "Please enter name.");
        }
        if (a.carRegNo.isEmpty()) {
            throw new Refusal("400", "Please enter car regno.");
        }
        if (a.password.isEmpty()) {
            throw new Refusal("400", "Please enter Password.");
        }
        if (a.carId.isEmpty()) {
            throw new Refusal("400", "Please select vehicle.");
        }
        if (catalog.car(a.carId) == null) {
            throw new Refusal("404", "Unknown vehicle (car id " + a.carId + ").");
        }
        // The OTP is marked spent only after the account is stored, so a refusal on a field above
        // leaves the verification usable for a corrected retry.
        accounts.put(mobileNo, a);
        otp.consumed = true;
        ok(answer, "201", "Your account has been created. Please sign in.");
    }

    private void auth(Map<String, String> query, Map<String, Object> answer) {
        // The credentials travel as username and password query parameters, checked by signedIn.
        Account a = signedIn(query);
        ok(answer, "200", "Signed in successfully.");
        answer.put("mobileNo", a.mobileNo);
        answer.put("name", a.name);
        answer.put("email", a.email);
        answer.put("carRegNo", a.carRegNo);
        Catalog.Car car = catalog.car(a.carId);
        // The car fields are added only when the account's carId is still found in the catalogue.
        if (car != null) {
            answer.put("carId", car.id);
            answer.put("carName", car.carName);
            answer.put("carType", car.carType);
        }
    }

    private void generateOtp(Map<String, String> query, Map<String, Object> answer) {
        String mobileNo = param(query, "mobileNo");
        requireMobile(mobileNo);
        // A registered number is refused before any SMS goes out.
        if (accounts.containsKey(mobileNo)) {
            throw new Refusal("409", "Mobile number " + mobileNo + " is already registered. Please sign in.");
        }
        // Each call appends a new OTP, and verifyOtp checks only the newest, so an earlier code no
        // longer verifies.
        sendOtp(mobileNo, Purpose.SIGN_UP);
        ok(answer, "200", "OTP sent to " + mobileNo + ".");
    }

    private void bookingOtp(Map<String, String> query, Map<String, Object> answer) {
        String mobileNo = param(query, "mobileNo");
        requireMobile(mobileNo);
        if (!accounts.containsKey(mobileNo)) {
            throw new Refusal("404", "No account is registered with mobile number " + mobileNo + ".");
        }
        sendOtp(mobileNo, Purpose.BOOKING);
        ok(answer, "200", "OTP sent to " + mobileNo + ".");
    }

    private void forgotPasswordOtp(Map<String, String> query, Map<String, Object> answer) {
        String mobileNo = param(query, "mobileNo");
        requireMobile(mobileNo);
        if (!accounts.containsKey(mobileNo)) {
            throw new Refusal("404", "No account is registered with mobile number " + mobileNo + ".");
        }
        Otp otp = sendOtp(mobileNo, Purpose.FORGOT_PASSWORD);
        ok(answer, "200", "OTP sent to " + mobileNo + ".");
        // The client must send this messageId back to update_password, which uses it to find this
        // OTP.
        answer.put("messageId", otp.messageId);
    }

    private void verifyOtp(Map<String, String> query, Map<String, Object> answer) {
        String mobileNo = param(query, "mobileNo");
        String code = param(query, "otp");
        // The number's format is not checked here; an unknown or empty number has no list and gets
        // 404.
        List<Otp> list = otps.get(mobileNo);
        if (list == null || list.isEmpty()) {
            throw new Refusal("404", "No OTP has been sent to " + (mobileNo.isEmpty() ? "this number" : mobileNo) + ".");
        }
        // Only the newest OTP is checked, so a correct older code is refused as invalid.
        Otp latest = list.get(list.size() - 1);
        // The codes are compared as exact strings, so "012345" and "12345" do not match.
        if (code.isEmpty() || !latest.code.equals(code)) {
            throw new Refusal("400", "Invalid OTP. Please enter the latest OTP sent to " + mobileNo + ".");
        }
        // A second verification with the right code is refused, even before the OTP has been
        // spent.
        if (latest.verified) {
            throw new Refusal("400", "This OTP has already been used. Please request a new one.");
        }
        latest.verified = true;
        ok(answer, "200", "OTP verified.");
    }

    private void updatePassword(Map<String, String> query, Map<String, Object> answer) {
        String mobileNo = param(query, "mobileNo");
        String password = param(query, "password");
        String messageId = param(query, "messageId");
        Account a = accounts.get(mobileNo);
        if (a == null) {
            throw new Refusal("404", "No account is registered with mobile number " + mobileNo + ".");
        }
        Otp match = null;
        // messageIds are unique, so at most one OTP matches; the loop keeps the last match.
        for (Otp o : otps.getOrDefault(mobileNo, Collections.<Otp>emptyList())) {
            if (o.purpose == Purpose.FORGOT_PASSWORD && o.messageId.equals(messageId)) {
                match = o;
            }
        }
        if (match == null || !match.verified || match.consumed) {
            throw new Refusal("403", "Please verify the OTP sent to " + mobileNo + " before changing the password.");
        }
        // The empty-password check comes after the OTP check, so this refusal leaves the verified
        // OTP unspent for a retry.
        if (password.isEmpty()) {
            throw new Refusal("400", "Please enter the new password.");
        }
        a.password = password;
        match.consumed = true;
        ok(answer, "200", "Your password has been changed. Please sign in.");
    }

    private Otp sendOtp(String mobileNo, Purpose purpose) {
        Otp otp = new Otp();
        // nextInt gives 0 to 999999 and %06d pads it to six digits, so 4271 becomes "004271".
        otp.code = String.format("%06d", random.nextInt(1_000_000));
        otp.purpose = purpose;
        otp.messageId = "MSG" + (nextMessageId++);
        otps.computeIfAbsent(mobileNo, k -> new ArrayList<>()).add(otp);
        // The SMS gateway: one console line per SMS, written at call time to the current System.out.
        System.out.println("SMS to " + mobileNo + " from " + SMS_SENDER + ": " + otp.code + " is your ProWheels OTP");
        // Flushed so the line appears at once even when System.out is buffered.
        System.out.flush();
        return otp;
    }

    /**
     * The last match in send order, or null when the number has no OTP of that purpose.
     */
    private Otp latest(String mobileNo, Purpose purpose) {
        Otp found = null;
        for (Otp o : otps.getOrDefault(mobileNo, Collections.<Otp>emptyList())) {
            if (o.purpose == purpose) {
                found = o;
            }
        }
        return found;
    }

    private static void requireMobile(String mobileNo) {
        if (!MOBILE.matcher(mobileNo).matches()) {
            throw new Refusal("400", "Please enter a valid 10-digit mobile number.");
        }
    }

    /** The account whose username (mobile number) and password the call carries, else 401. */
    private Account signedIn(Map<String, String> query) {
        // A missing username reads as "" and finds no account. An unknown number and a wrong
        // password get the same 401 message.
        Account a = accounts.get(param(query, "username"));
        if (a == null || !a.password.equals(param(query, "password"))) {
            throw new Refusal("401", "Invalid mobile number or password.");
        }
        return a;
    }

    // ---------------------------------------------------------------- catalog

    private void cars(Map<String, Object> answer) {
        List<Map<String, Object>> list = new ArrayList<>();
        // Listed in catalogue order, with the same four fields for every car.
        for (Catalog.Car c : catalog.cars) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", c.id);
            m.put("carName", c.carName);
            m.put("carType", c.carType);
            m.put("brand", c.brand);
            list.add(m);
        }
        answer.put("carsList", list);
        ok(answer, "200", "OK");
    }

    private void services(Map<String, Object> answer) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Catalog.Category c : catalog.categories) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("serviceId", c.serviceId);
            m.put("serviceTitle", c.serviceTitle);
            m.put("serviceDesc", c.serviceDesc);
            m.put("status", c.status);
            m.put("url", c.url);
            list.add(m);
        }
        answer.put("servicesList", list);
        ok(answer, "200", "OK");
    }

    /**
     * The checks run in order: a car type is given, it is known to the catalogue, a service id is
     * given, then the category exists. Each failure has its own refusal.
     */
    private void carServices(Map<String, String> query, Map<String, Object> answer) {
        String carTypeAsked = param(query, "carType");
        String serviceId = param(query, "serviceId");
        if (carTypeAsked.isEmpty()) {
            throw new Refusal("400", "Please select your car first.");
        }
        // Used in place of the raw parameter from here on; a null result means the catalogue does
        // not know the asked type.
        String carType = catalog.carType(carTypeAsked);
        if (carType == null) {
            throw new Refusal("404", "Unknown car type: " + carTypeAsked + ".");
        }
        if (serviceId.isEmpty()) {
            throw new Refusal("400", "Please select a service.");
        }
        Catalog.Category cat = catalog.category(serviceId);
        if (cat == null) {
            throw new Refusal("404", "Unknown service category: " + serviceId + ".");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Catalog.Service s : catalog.services) {
            // A null price means this service has no price for the car type, and the service is
            // left out of the list.
            Double price = s.priceFor(carType);
            if (s.serviceId.equals(serviceId) && price != null) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("carServiceId", s.carServiceId);
                m.put("carServiceName", s.carServiceName);
                m.put("carServiceDesc", s.carServiceDesc);
                m.put("price", money(price));
                m.put("carServiceType", s.carServiceType);
                list.add(m);
            }
        }
        answer.put("carServicesList", list);
        // An empty list is still a 200 answer; only the message changes.
        ok(answer, "200", list.isEmpty() ? "No " + cat.serviceTitle + " services for " + carType + " cars." : "OK");
    }

    private void todayDeals(Map<String, Object> answer) {
        // "Today" is the server's date in its default time zone, and the same holds for every
        // LocalDate.now() in this class.
        LocalDate today = LocalDate.now();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Catalog.Coupon c : catalog.coupons) {
            if (c.validOn(today)) {
                list.add(couponDetails(c));
            }
        }
        answer.put("couponsList", list);
        ok(answer, "200", list.isEmpty() ? "No deals today." : "OK");
    }

    private void validateCoupon(Map<String, String> query, Map<String, Object> answer) {
        // The caller must be signed in, although the account itself is not used.
        signedIn(query);
        String code = param(query, "couponCode");
        if (code.isEmpty()) {
            throw new Refusal("400", "Please enter a coupon code.");
        }
        Catalog.Coupon c = catalog.coupon(code);
        if (c == null) {
            throw new Refusal("404", "Invalid coupon code " + code + ".");
        }
        LocalDate today = LocalDate.now();
        // Both ends are inclusive: a coupon is accepted on its first and on its last day.
        if (today.isBefore(c.fromDate())) {
            throw new Refusal("400", "Coupon " + c.couponCode + " is valid from " + c.fromDate() + ".");
        }
        if (today.isAfter(c.toDate())) {
            throw new Refusal("400", "Coupon " + c.couponCode + " expired on " + c.toDate() + ".");
        }
        String message = "Coupon " + c.couponCode + " is valid.";
        ok(answer, "200", message);
        answer.put("status", message);
        answer.put("couponDetails", couponDetails(c));
    }

    private static Map<String, Object> couponDetails(Catalog.Coupon c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("couponCode", c.couponCode);
        // Each date is sent as a string of epoch milliseconds, taken at noon in the server's zone.
        m.put("validFromDate", String.valueOf(epochMillisAtNoon(c.fromDate())));
        m.put("validToDate", String.valueOf(epochMillisAtNoon(c.toDate())));
        m.put("discount", c.discount);
        m.put("minPurchase", c.minPurchase);
        m.put("maxDiscountAmount", c.maxDiscountAmount);
        return m;
    }

    /** Noon local time, so the day reads the same on a client a few time zones away. */
    private static long epochMillisAtNoon(LocalDate d) {
        return d.atTime(LocalTime.NOON).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    // ---------------------------------------------------------------- appointments

    private void timeSlots(Map<String, String> query, Map<String, Object> answer) {
        signedIn(query);
        // A past date or one not in yyyy-MM-dd form is refused before any slot is looked at.
        LocalDate date = futureDate(param(query, "date"));
        // A copy of the catalogue slots, so removing taken slots leaves the catalogue unchanged.
        List<String> free = new ArrayList<>(catalog.timeSlots);
        for (Booking b : bookings) {
            // Slots are shared by all accounts: any booked appointment on that date takes its
            // slot, and cancelled ones free it again.
            if (BOOKED.equals(b.status) && b.pickDate.equals(date)) {
                free.remove(b.timeSlot);
            }
        }
        // A fully booked day is a refusal rather than an empty list.
        if (free.isEmpty()) {
            throw new Refusal("404", "No time slots are free on " + date + ". Please pick another date.");
        }
        answer.put("timeSlots", free);
        ok(answer, "200", "OK");
    }

    private void addAppointment(Map<String, String> query, JsonObject body, Map<String, Object> answer) {
        Account a = signedIn(query);
        Booking b = new Booking();
        b.owner = a.mobileNo;
        // The number is reserved here but the counter moves only after fill and requireFreeSlot
        // pass, so a refused attempt does not use it up.
        b.appointmentNo = String.valueOf(nextAppointmentNo);
        fill(b, a, body);
        requireFreeSlot(b);
        nextAppointmentNo++;
        b.status = BOOKED;
        bookings.add(b);
        // Points are settled only after the booking is stored, and only on add; updates and
        // cancellations leave existing entries as they are.
        bookPoints(a, b, text(body, "pointsToRedeem"));
        ok(answer, "201", "Your appointment is booked. Appointment no. " + b.appointmentNo + ".");
        answer.put("appointmentNo", b.appointmentNo);
    }

    private void updateAppointment(Map<String, String> query, JsonObject body, Map<String, Object> answer) {
        Account a = signedIn(query);
        // Here the appointment number comes from the body, while cancel reads it from the query.
        Booking old = owned(a, text(body, "appointmentNo"));
        if (!BOOKED.equals(old.status)) {
            throw new Refusal("400", "Appointment no. " + old.appointmentNo + " is " + old.status.toLowerCase() + " and cannot be changed.");
        }
        // All checks run on a fresh Booking, so a refusal leaves the stored one unchanged. The old
        // car name and type are copied in first so fill keeps them when the body leaves them out.
        Booking b = new Booking();
        b.owner = old.owner;
        b.appointmentNo = old.appointmentNo;
        b.carName = old.carName;
        b.carType = old.carType;
        fill(b, a, body);
        // requireFreeSlot skips bookings with this appointmentNo, so keeping the same date and
        // slot is not a clash with itself.
        requireFreeSlot(b);
        // Copied field by field; owner, appointmentNo and status stay as they were.
        old.carRegNo = b.carRegNo;
        old.carType = b.carType;
        old.carName = b.carName;
        old.pickDate = b.pickDate;
        old.timeSlot = b.timeSlot;
        old.totalAmt = b.totalAmt;
        old.location = b.location;
        old.pickDrop = b.pickDrop;
        old.couponCode = b.couponCode;
        old.discount = b.discount;
        old.serviceIds = b.serviceIds;
        ok(answer, "201", "Appointment no. " + old.appointmentNo + " has been updated.");
        answer.put("appointmentNo", old.appointmentNo);
    }

    private void cancelAppointment(Map<String, String> query, Map<String, Object> answer) {
        Account a = signedIn(query);
        Booking b = owned(a, param(query, "appointmentNo"));
        // Only a booked appointment can be cancelled; a cancelled one is refused, and its
        // lowercased status is put in the message.
        if (!BOOKED.equals(b.status)) {
            throw new Refusal("400", "Appointment no. " + b.appointmentNo + " is already " + b.status.toLowerCase() + ".");
        }
        b.status = CANCELLED;
        ok(answer, "200", "Appointment no. " + b.appointmentNo + " has been cancelled.");
    }

    /** history false: the user's booked appointments from today on; true: the rest. */
    private void appointments(Map<String, String> query, Map<String, Object> answer, boolean history) {
        Account a = signedIn(query);
        LocalDate today = LocalDate.now();
        List<Booking> mine = new ArrayList<>();
        for (Booking b : bookings) {
            // Upcoming means booked and dated today or later. History gets everything else:
            // cancelled bookings of any date and booked ones whose date has passed.
            boolean upcoming = BOOKED.equals(b.status) && !b.pickDate.isBefore(today);
            if (b.owner.equals(a.mobileNo) && upcoming != history) {
                mine.add(b);
            }
        }
        // Sorted by date, then by the slot's position in the catalogue list. A slot not in the
        // list gets index -1 and sorts first on its day.
        Comparator<Booking> order = Comparator.<Booking, LocalDate>comparing(b -> b.pickDate)
                .thenComparing(b -> catalog.timeSlots.indexOf(b.timeSlot));
        // History is reversed, so the newest appointment comes first.
        mine.sort(history ? order.reversed() : order);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Booking b : mine) {
            list.add(appointmentJson(b));
        }
        answer.put("appointmentsList", list);
        ok(answer, "200", list.isEmpty() ? (history ? "No past appointments." : "No upcoming appointments.") : "OK");
    }

    private Map<String, Object> appointmentJson(Booking b) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("appointmentNo", b.appointmentNo);
        m.put("carRegNo", b.carRegNo);
        m.put("carType", b.carType);
        m.put("carName", b.carName);
        m.put("pickDate", b.pickDate.toString());
        m.put("timeSlot", b.timeSlot);
        m.put("totalAmt", b.totalAmt);
        m.put("status", b.status);
        m.put("location", b.location);
        m.put("pickDrop", b.pickDrop);
        m.put("couponCode", b.couponCode);
        m.put("discount", b.discount);
        List<Map<String, Object>> services = new ArrayList<>();
        for (String id : b.serviceIds) {
            Catalog.Service s = catalog.service(id);
            Map<String, Object> sm = new LinkedHashMap<>();
            sm.put("carServiceId", id);
            // A service id the catalogue no longer knows is still listed, with an empty name.
            sm.put("carServiceName", s == null ? "" : s.carServiceName);
            services.add(sm);
        }
        m.put("carServicesList", services);
        return m;
    }

    /** Reads AppointmentSendModel's JSON into b, checking what a booking needs. */
    private void fill(Booking b, Account a, JsonObject body) {
        // The date is checked first, then the slot must be exactly one of the catalogue's slots.
        b.pickDate = futureDate(text(body, "pickUpDate"));
        b.timeSlot = text(body, "timeSlot");
        if (!catalog.timeSlots.contains(b.timeSlot)) {
            throw new Refusal("400", "Please select a time slot (" + String.join(", ", catalog.timeSlots) + ").");
        }
        b.carRegNo = text(body, "carRegNo");
        if (b.carRegNo.isEmpty()) {
            throw new Refusal("400", "Please Enter Car regNo.");
        }
        Catalog.Car accountCar = catalog.car(a.carId);
        String carName = text(body, "carName");
        // The car name comes from the body if it is given, else from the booking being updated,
        // else from the account's car, else "".
        if (!carName.isEmpty()) {
            b.carName = carName;
        } else if (b.carName == null) {
            b.carName = accountCar == null ? "" : accountCar.carName;
        }
        // The body's car type counts only if the catalogue knows it; otherwise the same fallbacks
        // as the car name apply.
        String carType = catalog.carType(text(body, "carType"));
        if (carType != null) {
            b.carType = carType;
        } else if (b.carType == null) {
            b.carType = accountCar == null ? "" : accountCar.carType;
        }
        b.serviceIds = new ArrayList<>();
        JsonElement ids = body.get("carServiceId");
        // The ids must come as a JSON array; any other form leaves the list empty, and the booking
        // is refused below.
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement e : (JsonArray) ids) {
                String id = e.getAsString().trim();
                // A client that sends numeric ids as doubles gives 12.0, which reads as "12.0" and
                // is cut back to the catalogue id "12".
                if (id.endsWith(".0")) {
                    id = id.substring(0, id.length() - 2);
                }
                if (catalog.service(id) == null) {
                    throw new Refusal("404", "Unknown car service id " + id + ".");
                }
                // A repeated id is kept once, in the place it first appeared.
                if (!b.serviceIds.contains(id)) {
                    b.serviceIds.add(id);
                }
            }
        }
        if (b.serviceIds.isEmpty()) {
            throw new Refusal("400", "Please select car sevice");
        }
        // A totalAmt in the body is taken as it is. Otherwise the prices for the booking's car
        // type are summed, with a missing price counting as 0: 499 plus 250.5 gives "749.5".
        b.totalAmt = text(body, "totalAmt");
        if (b.totalAmt.isEmpty()) {
            double sum = 0;
            for (String id : b.serviceIds) {
                Double p = catalog.service(id).priceFor(b.carType);
                sum += p == null ? 0 : p;
            }
            b.totalAmt = money(sum);
        }
        b.location = text(body, "location");
        // number gives 0 for a missing or non-numeric field, and the cast truncates, so 1.9
        // becomes 1.
        b.pickDrop = (int) number(body, "pickDrop");
        b.couponCode = text(body, "couponCode");
        b.discount = number(body, "discount");
    }

    private void requireFreeSlot(Booking b) {
        for (Booking other : bookings) {
            // The same date and slot held by another booked appointment is a clash. The booking's
            // own number is skipped so that updates pass.
            if (BOOKED.equals(other.status) && other.pickDate.equals(b.pickDate)
                    && other.timeSlot.equals(b.timeSlot) && !other.appointmentNo.equals(b.appointmentNo)) {
                throw new Refusal("409", "The time slot " + b.timeSlot + " on " + b.pickDate
                        + " is already booked. Please pick another slot.");
            }
        }
    }

    private Booking owned(Account a, String appointmentNo) {
        for (Booking b : bookings) {
            // Another account's appointment gets the same 404 as a number that does not exist.
            if (b.appointmentNo.equals(appointmentNo) && b.owner.equals(a.mobileNo)) {
                return b;
            }
        }
        throw new Refusal("404", "No appointment no. " + (appointmentNo.isEmpty() ? "(none given)" : appointmentNo)
                + " was found for this account.");
    }

    /** A yyyy-MM-dd date of today or later, else a refusal. */
    private static LocalDate futureDate(String s) {
        LocalDate d;
        try {
            // ISO yyyy-MM-dd only: a single-digit month or day, or another separator, fails to
            // parse.
            d = LocalDate.parse(s.trim());
        } catch (DateTimeParseException e) {
            throw new Refusal("400", "Please Select Date." + (s.isEmpty() ? "" : " (" + s + " is not a yyyy-MM-dd date.)"));
        }
        // Today itself is allowed; only earlier dates are refused.
        if (d.isBefore(LocalDate.now())) {
            throw new Refusal("400", "Please select today or a later date.");
        }
        return d;
    }

    // ---------------------------------------------------------------- points

    /** A booking redeems its pointsToRedeem when the balance covers them, then earns by the rate. */
    private void bookPoints(Account a, Booking b, String pointsToRedeem) {
        int redeem = 0;
        try {
            // Parsed as a double and truncated, so "150.9" redeems 150 points; text that is not a
            // number redeems nothing.
            redeem = pointsToRedeem.isEmpty() ? 0 : (int) Double.parseDouble(pointsToRedeem);
        } catch (NumberFormatException ignored) {
            // not a number: nothing to redeem
        }
        long now = Instant.now().toEpochMilli();
        // Redemption is all or nothing: a balance smaller than the request redeems nothing, with
        // no partial redemption.
        if (redeem > 0 && balance(a) >= redeem) {
            addPoints(a, b, now, -redeem, "Redeemed on appointment no. " + b.appointmentNo);
        } else {
            // Reset so the points that were not redeemed do not lower the amount that earns points
            // below.
            redeem = 0;
        }
        double total = 0;
        try {
            total = Double.parseDouble(b.totalAmt);
        } catch (NumberFormatException ignored) {
            // not a number: earns nothing
        }
        // Earnings are on the amount paid after discount and redemption, rounded down: total 1000,
        // discount 100, redeem 50 and earnPercent 5 give 850 × 5 / 100 = 42.5, so 42 points. The
        // max keeps a negative amount at 0.
        int earn = (int) Math.floor(Math.max(0, total - b.discount - redeem) * catalog.earnPercent / 100.0);
        if (earn > 0) {
            // Both entries of one booking share the same timestamp, with the redemption added
            // first.
            addPoints(a, b, now, earn, "Earned on appointment no. " + b.appointmentNo);
        }
    }

    private void addPoints(Account a, Booking b, long when, int amount, String description) {
        PointsEntry e = new PointsEntry();
        e.owner = a.mobileNo;
        e.appointmentNo = b.appointmentNo;
        e.dateTime = when;
        e.points = amount;
        e.description = description;
        points.add(e);
    }

    private int balance(Account a) {
        int sum = 0;
        // Recomputed by scanning every entry of every account on each call.
        for (PointsEntry e : points) {
            if (e.owner.equals(a.mobileNo)) {
                sum += e.points;
            }
        }
        return sum;
    }

    private void walletHistory(Map<String, String> query, Map<String, Object> answer) {
        Account a = signedIn(query);
        List<Map<String, Object>> list = new ArrayList<>();
        // Entries are appended in time order, so walking backwards lists the newest first.
        for (int i = points.size() - 1; i >= 0; i--) {
            PointsEntry e = points.get(i);
            if (e.owner.equals(a.mobileNo)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("dateTime", String.valueOf(e.dateTime));
                m.put("description", e.description);
                m.put("points", e.points);
                m.put("appointmentNo", e.appointmentNo);
                list.add(m);
            }
        }
        answer.put("pointsLeft", balance(a));
        answer.put("redeemPointsList", list);
        ok(answer, "200", list.isEmpty() ? "No points yet." : "OK");
    }

    // ---------------------------------------------------------------- helpers

    private static String param(Map<String, String> query, String key) {
        String v = query.get(key);
        // A missing key and surrounding spaces both come back as a trimmed, possibly empty string,
        // so callers test isEmpty rather than null.
        return v == null ? "" : v.trim();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // JSON null, arrays and objects all read as "", the same as a missing key.
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString().trim();
    }

    /**
     * A missing field and text that does not parse both give 0.
     */
    private static double number(JsonObject o, String key) {
        try {
            String t = text(o, key);
            return t.isEmpty() ? 0 : Double.parseDouble(t);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 499.0 as "499", 12.5 as "12.5". */
    private static String money(double v) {
        // Whole values print without a fraction through a long cast; all other values keep
        // Double's own text.
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }
}
