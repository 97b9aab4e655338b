// Stand-in for the app's HTTP backend, which can't be had: the in-memory records (field names are the JSON keys).
package backend;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain mutable records with package-visible fields and no methods, nested under one final holder
 * class; Seed gathers ready-made lists of stations, agents, staff, users, bikes, batteries and
 * ecus. Some fields, such as passwords, days_left and an order's subs, are marked transient, which
 * default Java serialization skips. Only the defaults for visibly and the list fields are set.
 */
final class Data {
    static class User {
        int id;
        String phone, username, real_name, portrait_url;
        boolean identity_verified;
        String identity_number;
        double bike_deposit, battery_deposit;
        transient String password, device_token;
    }

    static class Staff {
        int id;
        String created, updated;
        boolean visibly = true;
        int version;
        String phone, name;
        int grade, role, group_id, superior_id;
        String platform, device_token;
        int task_id, battery_amount, bike_amount, rented_battery_amount, rented_bike_amount,
                processing_service_amount, finished_service_amount;
        transient String password;
        transient boolean isAgent;
    }

    static class Station {
        int id;
        String description, address;
        int bike_total, bike_rented, battery_total, battery_rented;
        Staff agent;
        double lat, lng;
        int agent_id;
        double bike_deposit, battery_deposit, bike_rent_price, battery_rent_price;
    }

    static class Bike {
        int id;
        String created, updated;
        boolean visibly = true;
        int version;
        String bike_code, startline, deadline;
        double bike_rent_price;
        int user_id;
        double lat, lng;
        int battery_level;
        String ecu_code;
        int group_id;
        transient int days_left;
    }

    static class Battery {
        int id;
        String created, updated;
        boolean visibly = true;
        int version;
        String bms_id;
        boolean is_rented;
        int group_id, user_id;
        String startline, deadline;
        int battery_level;
        String battery_code;
        double battery_rent_price;
        transient int days_left;
    }

    static class Ecu {
        int id;
        String ecu_code;
    }

    static class Order {
        int id;
        String unified_order_no;
        double amount;
        String description, created;
        int order_status, user_id, order_type;
        transient int service_id;
        transient Staff maker;
        transient double bike_deposit, battery_deposit;
        transient List<Sub> subs = new ArrayList<>();
    }

    static class Sub {
        int id;
        String created, updated;
        boolean visibly = true;
        int version, user_id, unified_order_id, order_type;
        double amount;
        int agent_id, order_identity_type, order_identity, identity_amount, lease;
        String subject, description, identity_code;
        double identity_rent;
    }

    static class Service {
        int id;
        String created, updated;
        boolean visibly = true;
        int version, user_id, bike_id, group_id, service_type;
        String subject, description;
        double lng, lat;
        String formatted_address, reserved_time, phone;
        int service_status;
        String appraisal;
        int attitude_stars, speed_stars, staff_id;
        double amount;
        int service_order_id;
    }

    static class Note {
        int id;
        String title, body, created;
        transient int user_id;
    }

    static class Sms {
        String code, nonce;
        long time;
        boolean used;
    }

    static class Seed {
        List<Station> stations = new ArrayList<>();
        List<Staff> agents = new ArrayList<>(), staff = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<Bike> bikes = new ArrayList<>();
        List<Battery> batteries = new ArrayList<>();
        List<Ecu> ecus = new ArrayList<>();
    }
}
