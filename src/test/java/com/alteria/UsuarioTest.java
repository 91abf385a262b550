/*
 * Checks the local user store under Robolectric. Usuario saves, lists with filters, modifies,
 * deletes and empties rows, and ConSQL registers, reads and deletes rows in the same store. The
 * helpers build a Usuario with its public fields set, each operation runs on its own built object,
 * and results are read back through Listar.
 */
package com.alteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.belreria.ConSQL;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsuarioTest {
    static Usuario usuario(String id, String name, String password, String type, String access) {
        Usuario u = new Usuario(RuntimeEnvironment.getApplication());
        u.IdUsuario = id;
        u.Usuario = name;
        u.Password = password;
        u.TipUsuario = type;
        u.AccesoApp = access;
        return u;
    }

    /**
     * Only id, name and access act as filters here; the tests pass an empty string for a filter
     * they skip, and list("", "", "") is expected to return every row.
     */
    static ArrayList<HashMap<String, String>> list(String id, String name, String access) {
        return usuario(id, name, "", "", access).Listar();
    }

    @Test
    public void savesListsChangesAndDeletesTheLocalUser() throws Exception {
        assertEquals(1, usuario("1", "jperez", "clave1", "2", "2").Grabar());
        // Keeps the two saves more than a second apart; the unfiltered listing below expects the
        // later save as its first row.
        Thread.sleep(1100);
        assertEquals(1, usuario("2", "o'neil", "cla've", "1", "1").Grabar());

        assertEquals("o'neil", list("", "", "").get(0).get("Usuario"));
        assertEquals("jperez", list("1", "", "").get(0).get("Usuario"));
        assertEquals("cla've", list("", "o'neil", "1").get(0).get("Password"));
        // User 1 was saved with access "2", so asking for id 1 with access "1" must find nothing.
        assertEquals(0, list("1", "", "1").size());

        // Only id, password and access are given; the next lines expect the new password and
        // access while the stored name stays, despite the empty name passed.
        assertEquals(1, usuario("1", "", "nueva", "", "1").Modificar());
        HashMap<String, String> changed = list("1", "", "1").get(0);
        assertEquals("nueva", changed.get("Password"));
        assertEquals("jperez", changed.get("Usuario"));

        assertEquals(1, usuario("2", "", "", "", "").Eliminar());
        assertEquals("jperez", list("", "", "").get(0).get("Usuario"));
        assertEquals(1, usuario("", "", "", "", "").TruncarDatos());
        assertEquals(0, list("", "", "").size());
    }

    @Test
    public void helperOfTheDatabaseSavesReadsAndDeletesItsUser() throws Exception {
        ConSQL db = new ConSQL(RuntimeEnvironment.getApplication());
        db.abrir();
        assertNotEquals(-1, db.regusuario("5", "atorres", "clave", "2", "1"));
        assertEquals("5", db.consusuario());
        assertEquals("2", db.tipusuario());
        assertEquals(1, db.delusuario("5"));
        db.cerrar();
        // The row ConSQL registered and deleted goes through the same store that Usuario lists, so
        // the listing comes back empty.
        assertEquals(0, list("", "", "").size());
    }
}
