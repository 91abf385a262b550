/*
 * Keeps a local SQLite database with one usuarios table and offers raw-SQL and usuarios-specific
 * helpers over it. abrir must run before any helper, since all of them use the db handle it opens,
 * and cerrar closes that same handle.
 */
package com.belreria;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ConSQL extends SQLiteOpenHelper {

    Context ctx;
    SQLiteDatabase db;
    ConSQL conSQL;

    public ConSQL(Context context) {
        super(context, "DAT.db", null, 1);
        this.ctx = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE IF NOT EXISTS main.usuarios" +
                " (IdUsuario INTEGER NOT NULL," +
                " Usuario TEXT NOT NULL," +
                " Password TEXT NOT NULL," +
                "TipUsuario INTEGER NOT NULL," +
                " AccesoApp INTEGER NOT NULL," +
                "Registro TEXT NOT NULL DEFAULT current_timestamp)");
    }

    public void abrir() {
        //Abre la conexión con la base de datos, para insertar datos, borrar, actualizar...
        conSQL = new ConSQL(ctx); //Inicializa nuestro helper
        db = conSQL.getWritableDatabase(); //Abre la base de datos en modo escritura
        // Runs the table creation on every open, not only when the file is first made; IF NOT
        // EXISTS keeps it from failing when the table already exists.
        onCreate( db );
    }

    public void cerrar() {
        db.close();
    }

    public ArrayList<HashMap<String, String>> ListarDatos(String sql)
    {
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        Cursor cursor = db.rawQuery(sql, null);
        // On an empty result moveToFirst returns false, so the list comes back empty.
        if (cursor != null && cursor.moveToFirst())
        do {
            HashMap<String, String> mapa = new HashMap<String, String>();
            for (int i = 0; i < cursor.getColumnCount(); i++)
            {
                // Values are read as strings, so a row with IdUsuario 3 gives the entry
                // IdUsuario=3 as text.
                mapa.put(cursor.getColumnName(i), cursor.getString(i));
            }
            data.add(mapa);
        }
        while (cursor.moveToNext());
        if (cursor != null) cursor.close();
        return data;
    }

    public int EjecutarDatos(String sql)
    {
        //Ejecuta la sentencia sql
        db.execSQL(sql);
        // changes() counts the rows touched by the last INSERT, UPDATE or DELETE on this
        // connection, so it must follow execSQL directly.
        Cursor c = db.rawQuery("SELECT changes() 'affected_rows'", null);
        c.moveToFirst();
        int filas = c.getInt(c.getColumnIndex("affected_rows"));
        c.close();
        return filas;
    }

    public String consusuario() throws Exception {
        String[] columnas = new String[] { "IdUsuario" } ;
        Cursor c = db.query("usuarios", columnas, null, null, null, null, null);
        c.moveToFirst();

        String campo1 ="";
        // Row values are joined with no separator: ids 5 and 12 give "512", and an empty table
        // gives "".
        while (!c.isAfterLast()) {
            campo1 += c.getString(c.getColumnIndex("IdUsuario"));
            c.moveToNext();
        }

        return campo1;
    }

    public String tipusuario() throws Exception {
        String[] columnas = new String[] { "TipUsuario" } ;
        Cursor c = db.query("usuarios", columnas, null, null, null, null, null);
        c.moveToFirst();

        String campo1 ="";
        while (!c.isAfterLast()) {
            // Same joining as consusuario, applied to TipUsuario.
            campo1 += c.getString(c.getColumnIndex("TipUsuario"));
            c.moveToNext();
        }

        return campo1;
    }

    public long regusuario(String vidusuario,String vuser,String vpass,String vtipusuario,String vaccesoapp) throws Exception {
        ContentValues nuevoRegistro = new ContentValues();
        nuevoRegistro.put("idusuario", vidusuario);
        nuevoRegistro.put("usuario", vuser);
        nuevoRegistro.put("password", vpass);
        nuevoRegistro.put("TipUsuario", vtipusuario);
        nuevoRegistro.put("AccesoApp", vaccesoapp);
        // Returns the new rowid, or -1 if the insert fails; Registro takes its default timestamp.
        return db.insert("usuarios", null, nuevoRegistro);
    }

    public long delusuario(String vidusuario) throws Exception {
        String where = "idusuario=?" ;
        String[] whereArgs = new String[] { vidusuario } ;
        // Returns the number of deleted rows; the id is bound as an argument rather than spliced
        // into the SQL.
        return db.delete("usuarios", where, whereArgs);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
