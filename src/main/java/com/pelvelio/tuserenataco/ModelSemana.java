/*
 * One booked hour in the calendar. It holds the booking's date and time split into year, month,
 * day, hour and minute, along with the week and the status. All values are set once in the
 * constructor.
 */
package com.pelvelio.tuserenataco;

//HORA OCUPADA POR UN CONTRATO EN EL CALENDARIO
public class ModelSemana {

    int ideven;     //anio, mes, dia y hora seguidos
    int anio;
    int mes;
    int dia;
    int hora;
    int minuto;
    int semana;     //Semana del mes
    int status;     //Estado del contrato

    /**
     * Nothing checks that ideven agrees with anio, mes, dia and hora. Callers must build both from
     * the same moment, or lookups by ideven and by date will disagree.
     */
    public ModelSemana(int ideven, int anio, int mes, int dia, int hora, int minuto, int semana, int status) {
        this.ideven = ideven;
        this.anio = anio;
        this.mes = mes;
        this.dia = dia;
        this.hora = hora;
        this.minuto = minuto;
        this.semana = semana;
        this.status = status;
    }

    public int getIdeven() {
        return ideven;
    }

    public int getAnio() {
        return anio;
    }

    public int getMes() {
        return mes;
    }

    public int getDia() {
        return dia;
    }

    public int getHora() {
        return hora;
    }

    public int getStatus() {
        return status;
    }
}
