/*
 * Holds the user who logged in: id, email, name and the three codes returned at login. They are
 * fixed in the constructor and read through getters.
 */
package com.pelvelio.tuserenataco;

//DATOS DEL USUARIO QUE INICIA SESION
public class ModelUsuarios {

    int id_usuario;
    String correo;
    String nombre;
    int estado;     //0 no autorizado, 1 activo, 2 pendiente de validar, 3 error de autenticacion
    int nivel;      //4 artista, 5 cliente
    int cambio;     //1 debe cambiar la clave

    /**
     * Codes are stored as given; a value outside those listed in the field comments passes through
     * unchecked.
     */
    public ModelUsuarios(int id_usuario, String correo, String nombre, int estado, int nivel, int cambio) {
        this.id_usuario = id_usuario;
        this.correo = correo;
        this.nombre = nombre;
        this.estado = estado;
        this.nivel = nivel;
        this.cambio = cambio;
    }

    public int getId_usuario() {
        return id_usuario;
    }

    /**
     * getEmail returns the correo field, so the getter name differs from the field name.
     */
    public String getEmail() {
        return correo;
    }

    public String getNombre() {
        return nombre;
    }

    public int getEstado() {
        return estado;
    }

    public int getNivel() {
        return nivel;
    }

    public int getCambio() {
        return cambio;
    }
}
