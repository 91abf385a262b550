/*
 * Maps the fields of one row of the SQLite usuarios table and builds SQL text from them to read,
 * insert, update and delete rows. Each method opens its own ConSQL connection from the stored
 * Context, runs one statement and closes it again. Callers set the public fields first; a
 * non-empty field becomes a filter or column value, and an empty one is left out.
 */
package com.alteria;

import android.content.Context;
import android.text.TextUtils;

import com.belreria.ConSQL;

import java.util.ArrayList;
import java.util.HashMap;

//--------------------------------------------------------------------------------------
//-------------------------- ASIGNACION EN LA BASE DE DATOS SQLITE  --------------------
//--------------------------------------------------------------------------------------
public class Usuario {
    /**
     * An empty string means "not set". These fields must not be null, since each method calls
     * equals on them.
     */
    public String IdUsuario= "";
    public String Usuario= "";
    public String Password= "";
    public String TipUsuario= "";
    public String AccesoApp= "";

    Context context;  // Referencia del contexto
    public Usuario (Context context){ this.context = context;}

    // Duplica las comillas simples para que el valor no rompa el literal SQL
    private static String esc(String valor){ return valor.replace("'", "''");}

    //-- --  Metodos publicos de la clase --

    public ArrayList<HashMap<String, String>> Listar()
    {
        ArrayList<HashMap<String, String>> Listado;
        ConSQL objcon = new ConSQL(context);
        objcon.abrir();
        String filtro;
        // IdUsuario IS NOT NULL gives a base WHERE so every later condition can start with AND;
        // with only Usuario set to ana, the filter becomes " WHERE IdUsuario IS NOT NULL AND
        // Usuario='ana'".
        filtro = (IdUsuario.equals(""))? " WHERE IdUsuario IS NOT NULL" : " WHERE IdUsuario IS NOT NULL AND IdUsuario='"+esc(IdUsuario)+"'";
        filtro = (Usuario.equals(""))? filtro :  filtro+" AND Usuario='"+esc(Usuario)+"'";
        filtro = (Password.equals(""))? filtro :  filtro+" AND Password='"+esc(Password)+"'";
        filtro = (TipUsuario.equals(""))? filtro :  filtro+" AND TipUsuario='"+esc(TipUsuario)+"'";
        filtro = (AccesoApp.equals(""))? filtro :  filtro+" AND AccesoApp='"+esc(AccesoApp)+"'";
        // The query returns at most one row: the match with the highest Registro.
        Listado = objcon.ListarDatos("SELECT * FROM usuarios"+filtro+ " ORDER BY Registro DESC LIMIT 1");
        // Vorverimos el resultado en un ArrayList de datos
        objcon.cerrar();
        return Listado;
    }

    public int Grabar()
    {
        ConSQL objcon = new ConSQL(context);
        objcon.abrir();
        // Each value is stored already quoted and escaped. keySet and values of an unmodified
        // HashMap iterate in the same order, so the column names and values line up in the INSERT.
        HashMap<String, String> Campos = new HashMap<String, String>();   // Usamos un mapeo para el insertado
        if(!IdUsuario.equals(""))Campos.put("IdUsuario", "'" + esc(IdUsuario) + "'");
        if(!Usuario.equals(""))Campos.put("Usuario", "'" + esc(Usuario) + "'");
        if(!Password.equals(""))Campos.put("Password", "'" + esc(Password) + "'");
        if(!TipUsuario.equals(""))Campos.put("TipUsuario", "'" + esc(TipUsuario) + "'");
        if(!AccesoApp.equals(""))Campos.put("AccesoApp", "'" + esc(AccesoApp) + "'");

        int registrosinsertados= objcon.EjecutarDatos("INSERT INTO usuarios (" + TextUtils.join(",", Campos.keySet())+ ") VALUES (" + TextUtils.join(",", Campos.values() )+ ")");
        objcon.cerrar();
        return registrosinsertados;
    }

    public int Modificar()
    {
        ConSQL objcon = new ConSQL(context);
        objcon.abrir();
        String nuevosvalores="";
        if(!IdUsuario.equals(""))nuevosvalores+="IdUsuario = '"+esc(IdUsuario)+"',";
        if(!Usuario.equals(""))nuevosvalores+="Usuario = '"+esc(Usuario)+"',";
        if(!Password.equals(""))nuevosvalores+="Password = '"+esc(Password)+"',";
        if(!TipUsuario.equals(""))nuevosvalores+="TipUsuario = '"+esc(TipUsuario)+"',";
        if(!AccesoApp.equals(""))nuevosvalores+="AccesoApp = '"+esc(AccesoApp)+"',";

        // At least one field must be set; with none, the string is empty and substring(0, -1)
        // throws.
        nuevosvalores = nuevosvalores.substring(0, nuevosvalores.length() -1);    // Eliminamos la ultma coma incesesaria
        // IdUsuario is used in both SET and WHERE, so it selects the row but cannot give it a new
        // id.
        int registroModificado= objcon.EjecutarDatos("UPDATE usuarios SET " + nuevosvalores + " WHERE IdUsuario = '"+esc(IdUsuario)+"'");
        objcon.cerrar();
        return registroModificado;
    }

    public int Eliminar()
    {
        ConSQL objcon = new ConSQL(context);
        objcon.abrir();
        // Only IdUsuario picks the rows; other fields are ignored.
        int registrosEliminados= objcon.EjecutarDatos("DELETE FROM usuarios WHERE IdUsuario = '"+esc(IdUsuario)+"'");
        objcon.cerrar();
        return registrosEliminados;
    }

    public int TruncarDatos()
    {
        ConSQL objcon = new ConSQL(context);
        objcon.abrir();
        // With no WHERE clause, this removes every row in usuarios.
        int registrosEliminados = objcon.EjecutarDatos("DELETE FROM usuarios");
        objcon.cerrar();
        return registrosEliminados;
    }

}
