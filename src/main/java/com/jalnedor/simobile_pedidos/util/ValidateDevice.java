/*
 * Decides whether the running device may use the app by looking up its telephony device id in a
 * fixed table. One shared instance, created lazily by getInstance, fills a HashMap from id strings
 * to ValidDevice records. CheckIMEINumber reads the id through the static getIMEINumber and
 * accepts it only when it is a key of that map, with an extra EmulatorDetector test for the
 * emulator id. Callers must obtain the object from getInstance, because the table is built only in
 * initialize.
 */
package com.jalnedor.simobile_pedidos.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import java.util.HashMap;

public class ValidateDevice {

    /**
     * Keyed by device-id string; CheckIMEINumber tests keys only. It is assigned only in
     * initialize, and the class has just its implicit public constructor, which leaves it null, so
     * CheckIMEINumber needs an instance that came from getInstance.
     */
    private HashMap<String, ValidDevice> validDevices;
    /**
     * Lazily created shared object, assigned and filled only inside getInstance.
     */
    private static ValidateDevice instance;

    /**
     * Non-static inner class holding one table entry's id, phone and user name; setters return
     * this so calls can be chained. CheckIMEINumber reads none of these fields, only the map key.
     */
    private class ValidDevice {
        private String imei;
        private String phoneNumber;
        private String userName;

        ValidDevice(String imei, String phoneNumber, String userName){
            this.imei = imei;
            this.phoneNumber = phoneNumber;
            this.userName = userName;
        }

        public String getImei() {
            return imei;
        }

        /**
         * Changes only this record; the map is not re-keyed, so a new imei value has no effect on
         * lookup.
         */
        public ValidDevice setImei(String imei) {
            this.imei = imei;
            return this;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public ValidDevice setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public String getUserName() {
            return userName;
        }

        public ValidDevice setUserName(String userName) {
            this.userName = userName;
            return this;
        }
    }
    /**
     *  Get the instance of validateDevice object
     * @return ValidateDevice
     */
    public static ValidateDevice getInstance(){

        // Unlocked first test lets every call after creation skip the lock.
        if (instance == null) {

            // Locks on the class object, the same monitor a static synchronized method would use.
            synchronized (ValidateDevice.class) {

                // Second test under the lock: two threads that both saw null above queue here, and
                // only the first creates the object and fills its table before releasing the lock.
                if (instance == null) {

                    instance = new ValidateDevice();
                    instance.initialize();
                }
            }
        }
        // Every later call returns this same filled object.
        return instance;
    }


    /**
     * Inicializa array con dispositivos validos
     * Los dispositivos validos con su IMEI deberan estar registrados en esta matriz
     */
    private void initialize() {

        // Built once, since initialize is reached only from the guarded block in getInstance.
        validDevices = new HashMap<>();
        // Each put maps the id string that CheckIMEINumber looks up to its record; only the key
        // decides acceptance. Putting an existing key again replaces the earlier record, so the
        // map can hold fewer entries than there are puts.
        validDevices.put("000000000000000", new ValidDevice("000000000000000", "+000000000000", "Emulador"));
        validDevices.put("358240051111110", new ValidDevice("358240051111110", "+000000000000", "Emulador"));
        validDevices.put("358997070207597", new ValidDevice("358997070207597", "+540000000001", "Usuario 01"));
        validDevices.put("352515071750906", new ValidDevice("352515071750906", "+540000000002", "Usuario 02 Nuevo"));
        validDevices.put("353732070125902", new ValidDevice("353732070125902", "+540000000003", "Oficina Central A"));
        validDevices.put("353732070125909", new ValidDevice("353732070125909", "+540000000003", "Oficina Central A"));
        validDevices.put("356482083882753", new ValidDevice("356482083882753", "+540000000004", "Soporte Central"));
        validDevices.put("356482083880856", new ValidDevice("356482083880856", "+540000000004", "Oficina Central"));
        validDevices.put("356482083875740", new ValidDevice("356482083875740", "+540000000004", "Administración Central"));
        // Consecutive keys may share one phone and user name, as here; each id is matched on its
        // own and either one grants access.
        validDevices.put("358138070187642", new ValidDevice("358138070187642", "+540000000005", "Usuario 03"));
        validDevices.put("358138070187659", new ValidDevice("358138070187659", "+540000000005", "Usuario 03"));
        validDevices.put("357143077129150", new ValidDevice("357143077129150", "+540000000005", "Usuario 04"));
        validDevices.put("355306071984092", new ValidDevice("355306071984092", "+540000000006", "Usuario 05"));
        validDevices.put("355305071984094", new ValidDevice("355305071984094", "+540000000006", "Usuario 05"));
        validDevices.put("860153032953545", new ValidDevice("860153032953545", "+540000000007", "Usuario 06"));
        validDevices.put("860153032953552", new ValidDevice("860153032953545", "+540000000007", "Usuario 06"));
        validDevices.put("356667060335417", new ValidDevice("356667060335417", "+54341-------", "Usuario 07"));
        validDevices.put("356668060335340", new ValidDevice("356668060335340", "+54341-------", "Usuario 07"));
        ///////////////////////////////////////////////////////////////////////////////////////////// NUEVOS
        validDevices.put("358991065477190", new ValidDevice("358991065477190", "+54341-------", "Usuario 08"));
        validDevices.put("358991063955320", new ValidDevice("358991063955320", "+54341-------", "Usuario 09"));
        validDevices.put("358991065475434", new ValidDevice("358991065475434", "+54341-------", "Usuario 10"));
        validDevices.put("867959028166055", new ValidDevice("867959028166055", "+54341-------", "Usuario 11"));
        validDevices.put("867959028186251", new ValidDevice("867959028186251", "+54341-------", "Usuario 11"));
        validDevices.put("358991063955411", new ValidDevice("358991063955411", "+54341-------", "Usuario 12"));
        validDevices.put("355482063191705", new ValidDevice("355482063191705", "+54341-------", "Usuario 13"));
        validDevices.put("358991066294834", new ValidDevice("358991066294834", "+54341-------", "Usuario 14"));
        validDevices.put("358991065499822", new ValidDevice("358991065499822", "+54341-------", "Usuario 15"));
        validDevices.put("358991065644260", new ValidDevice("358991065644260", "+54341-------", "Usuario 16"));
        validDevices.put("864683033699545", new ValidDevice("864683033699545", "+54341-------", "Usuario 17"));
        validDevices.put("864683033701549", new ValidDevice("864683033701549", "+54341-------", "Usuario 17"));
        validDevices.put("357624063392639", new ValidDevice("357624063392639", "+54341-------", "Usuario 18"));
        validDevices.put("357624063392647", new ValidDevice("357624063392647", "+54341-------", "Usuario 18"));
        validDevices.put("351905070445536", new ValidDevice("351905070445536", "+54341-------", "Usuario 19"));
        validDevices.put("351905070445544", new ValidDevice("351905070445544", "+54341-------", "Usuario 19"));
        validDevices.put("358519071101726", new ValidDevice("358519071101726", "+54341-------", "Usuario 20"));
        validDevices.put("358991062616212", new ValidDevice("358991062616212", "+54341-------", "Usuario 21"));
        validDevices.put("358991062616014", new ValidDevice("358991062616014", "+54341-------", "Usuario 22"));
        validDevices.put("358991065666578", new ValidDevice("358991065666578", "+54341-------", "Usuario 23"));
        validDevices.put("358991065987313", new ValidDevice("358991065987313", "+54341-------", "Usuario 24"));
        validDevices.put("358321078239843", new ValidDevice("358321078239843", "+54341-------", "Usuario 25"));
        validDevices.put("358991066295500", new ValidDevice("358991066295500", "+54341-------", "Usuario 26"));
        validDevices.put("358991063607533", new ValidDevice("358991063607533", "+54341-------", "Usuario 27"));
        validDevices.put("358991065547463", new ValidDevice("358991065547463", "+54341-------", "Usuario 28"));
        validDevices.put("358991062616220", new ValidDevice("358991062616220", "+54341-------", "Usuario 29"));
        validDevices.put("354688064777398", new ValidDevice("354688064777398", "+54341-------", "Usuario 30"));
        validDevices.put("355482063282991", new ValidDevice("355482063282991", "+54341-------", "Usuario 31"));
        validDevices.put("355482063282884", new ValidDevice("355482063282884", "+54341-------", "Usuario 32"));
        validDevices.put("354125070366072", new ValidDevice("354125070366072", "+54341-------", "Usuario 33"));
        validDevices.put("354125070366080", new ValidDevice("354125070366080", "+54341-------", "Usuario 33"));
        validDevices.put("358991065666701", new ValidDevice("358991065666701", "+54341-------", "Usuario 34"));
        ///////////////////////////////////////////////////////////////////////////////////////////// NUEVOS
        validDevices.put("358991063955395", new ValidDevice("358991063955395", "+54341-------", "N-N"));
        validDevices.put("358198071121859", new ValidDevice("358198071121859", "+54341-------", "N-N"));
        validDevices.put("354621083768619", new ValidDevice("354621083768619", "+540000000008", "Usuario 11"));
        ///////////////////////////////////////////////////////////////////////////////////////////// NUEVOS TEMPORALES
        validDevices.put("354223061546388", new ValidDevice("354223061546388", "+54341------1", "N-N"));
        validDevices.put("358991064423559", new ValidDevice("358991064423559", "+54341------2", "N-N"));
        validDevices.put("354621084455323", new ValidDevice("354621084455323", "+54341------3", "N-N"));
        validDevices.put("358991063607509", new ValidDevice("358991063607509", "+54341------4", "N-N"));
        validDevices.put("354621084456347", new ValidDevice("354621084456347", "+54341------5", "N-N"));
        validDevices.put("358991065656512", new ValidDevice("358991065656512", "+54341------6", "N-N"));
        validDevices.put("358891065644260", new ValidDevice("358891065644260", "+54341------7", "N-N"));
        validDevices.put("354688064779576", new ValidDevice("354688064779576", "+54341------8", "N-N"));
        validDevices.put("355655082156706", new ValidDevice("355655082156706", "+54341------9", "N-N"));
        validDevices.put("355764089520920", new ValidDevice("355764089520920", "+54341-----10", "N-N"));
        validDevices.put("355764088018249", new ValidDevice("355764088018249", "+54341-----10", "N-N"));
        validDevices.put("867892030867552", new ValidDevice("867892030867552", "+54341-----10", "N-N"));
        validDevices.put("867892030869251", new ValidDevice("867892030869251", "+54341-----10", "N-N"));
        validDevices.put("355764087928869", new ValidDevice("355764087928869", "+54341-----10", "N-N"));
        validDevices.put("355764089538542", new ValidDevice("355764089538542", "+54341-----10", "N-N"));
        validDevices.put("355764089519203", new ValidDevice("355764089519203", "+54341-----10", "N-N"));
        validDevices.put("355764089515243", new ValidDevice("355764089515243", "+54341-----10", "N-N"));
        /////////////////// Cargar Observaciones
        validDevices.put("359311051690046", new ValidDevice("359311051690046", "+540000000009", "Usuario 35"));
        validDevices.put("359311051689568", new ValidDevice("359311051690046", "+54341------2", "N-N"));
        validDevices.put("359311051690103", new ValidDevice("359311051690046", "+54341------3", "N-N"));
        validDevices.put("359311051690137", new ValidDevice("359311051690137", "+54341------4", "N-N"));
        validDevices.put("359311051689774", new ValidDevice("359311051689774", "+54341------5", "N-N"));
        validDevices.put("359311051690095", new ValidDevice("359311051690095", "+54341------6", "N-N"));
        validDevices.put("359311051689634", new ValidDevice("359311051689634", "+54341------7", "N-N"));
        //////////////////////// Equipos de Administración - Rendiciones
        validDevices.put("353235041549325", new ValidDevice("353235041549325", "+54341------1", "xxxx"));
        validDevices.put("352108060698961", new ValidDevice("352108060698961", "+54341------2", "xxxx"));
        validDevices.put("358922054589646", new ValidDevice("358922054589646", "+54341------3", "xxxx"));
        validDevices.put("862752026055791", new ValidDevice("862752026055791", "+54341------4", "xxxx"));
        validDevices.put("862752026063910", new ValidDevice("862752026063910", "+54341------5", "xxxx"));
        validDevices.put("014645000909495", new ValidDevice("014645000909495", "+54341------6", "xxxx"));
        validDevices.put("355519073801359", new ValidDevice("355519073801359", "+540000000010", "Administración"));
        validDevices.put("358521070564789", new ValidDevice("358521070564789", "+540000000011", "Usuario 36"));
        validDevices.put("355519074343518", new ValidDevice("355519074343518", "+540000000012", "Usuario 37"));
        validDevices.put("352837073441981", new ValidDevice("352837073441981", "+540000000013", "Usuario 38"));
        validDevices.put("355519074343799", new ValidDevice("355519074343799", "+54341-------", "xxxx"));
        validDevices.put("355519073806671", new ValidDevice("355519073806671", "+540000000014", "Usuario 39"));
        validDevices.put("355519074944067", new ValidDevice("355519074944067", "+540000000015", "Usuario 40"));
        validDevices.put("355519073769317", new ValidDevice("355519073769317", "+540000000016", "Usuario 41"));
        validDevices.put("357618084228616", new ValidDevice("357618084228616", "+54341------1", "Usuario 42"));
        validDevices.put("357618084946316", new ValidDevice("357618084946316", "+54341------1", "Usuario 43"));
        validDevices.put("351887091368287", new ValidDevice("351887091368287", "+54341------1", "Usuario 44"));
        validDevices.put("351887091368279", new ValidDevice("351887091368279", "+54341------1", "Usuario 44"));
        validDevices.put("355628087876008", new ValidDevice("355628087876008", "+54341------1", "Usuario 45"));
        validDevices.put("355630083906417", new ValidDevice("355630083906417", "+54341------1", "Usuario 46"));
        validDevices.put("355630083906425", new ValidDevice("355630083906425", "+54341------1", "Usuario 46"));
        validDevices.put("351890082015800", new ValidDevice("351890082015800", "+54341------1", "xxxx"));// no asignado
        validDevices.put("358153070233742", new ValidDevice("358153070233742", "+54341------1", "Usuario 47"));
    }

    /**
     * Suppresses the Android lint warning about reading hardware identifiers such as getDeviceId.
     */
    @SuppressLint("HardwareIds")
    public static String getIMEINumber(Context context){

        String imeiNumber              = "";
        // Fetched before the permission check but used only after it passes.
        TelephonyManager telephonyMgr  = (TelephonyManager) context.getSystemService(Context
                .TELEPHONY_SERVICE);


        // READ_PHONE_STATE is a runtime permission; without it the method returns the empty string
        // before calling getDeviceId, and since every table key is a non-empty digit string, that
        // id is never accepted.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        // getDeviceId can return null when no id is available; HashMap.containsKey accepts null
        // and this map has no null key, so CheckIMEINumber then returns false.
        imeiNumber = telephonyMgr.getDeviceId();

        return imeiNumber;
    }

    /**
     * Instance method because it needs the table that getInstance filled. Returns false when the
     * id is missing from the table, or when it is the emulator id and EmulatorDetector.isEmulator
     * reports real hardware; otherwise true.
     */
    public boolean CheckIMEINumber(Context context){

        // Read fresh on each call with nothing cached, so a permission granted later takes effect
        // at the next check.
        String imeiNumber = getIMEINumber(context);

        // El IMEI de emulador solo es valido si realmente se ejecuta en un emulador
        if(!validDevices.containsKey(imeiNumber)
                || (validDevices.containsKey(imeiNumber) && imeiNumber.equals("000000000000000") && !EmulatorDetector.isEmulator())){

            // Example: the emulator id read on a physical phone lands here even though it is a
            // key; an id not in the table lands here on any device.
            return false;
        }

        // Reached for every listed id other than the emulator one, and for the emulator id only
        // when running in an emulator.
        return true;
    }
}
