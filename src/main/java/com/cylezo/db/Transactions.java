/*
 * Holds one transaction row in memory, with one field per table column. DatabaseHandler builds
 * these from query results with the seven-argument constructor and reads them through the getters
 * when writing. The six-argument constructor leaves the id at 0 for records not yet stored.
 */
package com.cylezo.db;

public class Transactions {
    /**
     * Row id from the database, 0 until it is set or read back.
     */
    int id;
    String date; 
    String sum;
    String phone;
    String card;
    /**
     * Stored in the id_trans column and exposed through getTrans.
     */
    String id_trans;
    String status;


    // Empty constructor
    public Transactions() {

    }
    // constructor
    public Transactions(int _id, String _date, String _sum, String _phone, String _card, String _id_trans, String _status) {
        // Used when reading rows, where _id comes from the primary key.
        this.id=_id;
        this.date = _date;
        this.sum = _sum;
        this.phone = _phone;
        this.card = _card;
        this.id_trans = _id_trans;
        this.status = _status;
    }


    // constructor
    public Transactions(String _date, String _sum, String _phone, String _card, String _id_trans, String _status) {
        // The id stays at 0 here, which suits new records because addTransaction lets SQLite
        // assign it.
        this.date = _date;
        this.sum = _sum;
        this.phone = _phone;
        this.card = _card;
        this.id_trans = _id_trans;
        this.status = _status;
    }
    public void setStatus(String _status) {
        this.status = _status;
    }

    // getting ID
    public int getID() {
        return this.id;
    }

    // setting id
    public void setID(int _id) {
        // Update and delete match rows on this value, so it must hold the stored row id before
        // either call.
        this.id = _id;
    }

    // getting date
    public String getDate() {
        return this.date;
    }

    // getting sum
    public String getSum() {
        return this.sum;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getCard() {
        return this.card;
    }
    public void setCard(String _card) {
        this.card = _card;
    }

    public String getTrans() {
        return this.id_trans;
    }

    public String getStatus() {
        return this.status;
    }

}
