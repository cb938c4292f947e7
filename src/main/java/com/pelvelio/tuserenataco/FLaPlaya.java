/*
 * Shows the list in Inicio.listaPlaya in a RecyclerView, with a header that a worker thread fills
 * with a random entry about every ten seconds. The same thread reloads the list from the SQL query
 * every few passes, and the infoPlaya task does the same on pull-to-refresh. Both reload paths
 * replace Inicio.listaPlaya, then call armaLista on the UI thread to rebuild the adapter and stop
 * the refresh spinner. The flag esta keeps the worker's loop running, and the header's tag holds
 * the index a header click opens, or the 10000 marker for no entry.
 */
package com.pelvelio.tuserenataco;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.SQLException;
import java.util.ArrayList;

public class FLaPlaya extends Fragment {
    protected View vPlaya;
    private TextView nombrePly, motivoPly, direccionPly;
    /**
     * rand is written by the worker thread and read later inside its UI runnables,
     * controlActualiza counts worker passes since the last reload, and valindex holds the parsed
     * header tag.
     */
    private int rand, controlActualiza, valindex;
    private LinearLayout encabezado;
    protected AdapterPlaya adapter;
    private RecyclerView recyclerPlaya;
    private SwipeRefreshLayout swipeRefresh;
    private Toast toast;
    private Intent propuesta;
    private Bundle datos;
    private AnimatorSet header;


    private static final String TAG = "LA PLAYA ===";

    /**
     * The query helper is shared by the worker thread and the infoPlaya task.
     */
    private final ConsultasSQL CONSULTAS_SQL = new ConsultasSQL();

    /**
     * The worker loop runs while this is true; it is set true just before each thread start and
     * false in onDetach or before a restart.
     */
    private boolean esta;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Generando al vista
        vPlaya = inflater.inflate(R.layout.fragment_la_playa, container, false);

        nombrePly = vPlaya.findViewById(R.id.headNombrePly);
        motivoPly = vPlaya.findViewById(R.id.headMotivoPly);
        direccionPly = vPlaya.findViewById(R.id.headDireccionPly);
        encabezado = vPlaya.findViewById(R.id.encabezado);
        recyclerPlaya = vPlaya.findViewById(R.id.recyclerPlaya);

        //Definiendo el layout
        recyclerPlaya.setLayoutManager(new LinearLayoutManager(getContext()));
        //Definiendo el swipeRefres y sus colores

        swipeRefresh = vPlaya.findViewById(R.id.swipePlaya);
        swipeRefresh.setColorSchemeResources(R.color.swipeAzul, R.color.swipeAmarillo, R.color.swipeVerde,
                R.color.swipeRojo);

        //SwipeRefresh onRefres moemento en el que se definen las acciones para actualizar al jalar la ventana.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //Se realiza el chequeo de si hay internet o no.
                if (Servicios.isConnected(getContext())) {
                    // A new task object is created on each pull, because an AsyncTask instance can
                    // execute only once; its onPostExecute stops the spinner.
                    new infoPlaya().execute();
                } else {
                    Log.e(TAG, "No esta conectado");
                    // Nothing else will stop the spinner on this path, so it is cleared here
                    // before the toast.
                    swipeRefresh.setRefreshing(false);
                    toast = Toast.makeText(getContext(), getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        //Instanciado el objeto animador
        header = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.header_playa);
        header.setTarget(vPlaya.findViewById(R.id.encabezado));

        // 10000 marks the header as showing no list entry, so a click on it opens nothing until
        // the worker sets a real index.
        encabezado.setTag(10000);

        encabezado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "Tag: " + view.getTag());
                // The tag is an Integer set by the worker (rand) or 10000, so toString then
                // parseInt recovers it.
                valindex = Integer.parseInt(view.getTag().toString());
                Log.d(TAG, "Valor del Tag: " + valindex);

                // For example, a tag of 2 opens Propuestas with "indice" 2, the same extra the
                // list items pass.
                if (valindex != 10000) {
                    propuesta = new Intent().setClass(getContext(), Propuestas.class);
                    datos = new Bundle();
                    datos.putInt("indice", valindex);
                    propuesta.putExtras(datos);
                    startActivity(propuesta);
                }
            }
        });


        //Disparando la animación del encabezado
        if (otAleatorio.getState() == Thread.State.NEW) {
            Log.d(TAG, "Iniciando hilo: " + otAleatorio.getState());
            esta = true;
            otAleatorio.start();
        } else {

            try {
                Log.d(TAG, "terminando hilo: " + otAleatorio.getState());
                esta = false;
                // Despierta el hilo de su pausa para no dejar la interfaz esperando hasta diez segundos
                otAleatorio.interrupt();
                // join returns only after run leaves its loop: the interrupt lands in one of the
                // loop's sleeps, its catch logs it, and the loop then sees esta false.
                otAleatorio.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Log.d(TAG, "Iniciando nuevo hilo: " + otAleatorio.getState());
            esta = true;
            otAleatorio = new Thread(aleatorio);
            otAleatorio.start();
        }
        armaLista();
        return vPlaya;


    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The loop is not interrupted here, so it stops only after its current pass and sleep
        // finish.
        esta = false;
        Log.d(TAG, "saliendo del fragmento: " + esta);
    }

    //Método para instancia el adapter y mostrar la lista
    private void armaLista() {
        //Instanciando el adaptador
        adapter = new AdapterPlaya(Inicio.listaPlaya);

        //Definiendo el onclick del cardview para ir al detalle de los tacos en alquiler
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked card's adapter position is the index into Inicio.listaPlaya that
                // Propuestas receives.
                Log.d(TAG, "Indice a pasar: " + recyclerPlaya.getChildAdapterPosition(view));

                //Se llama el activity para mostrar los detalles de los tacos.
                propuesta = new Intent().setClass(getContext(), Propuestas.class);
                datos = new Bundle();
                datos.putInt("indice", recyclerPlaya.getChildAdapterPosition(view));
                propuesta.putExtras(datos);
                startActivity(propuesta);
            }
        });

        //Asociamos el adaptador al recyclerView que muestra la lista.
        recyclerPlaya.setAdapter(adapter);

        //parando el swipeRefresh
        if (swipeRefresh.isRefreshing()) {
            // Both reload paths end in armaLista, so the spinner started by a pull is stopped
            // here.
            swipeRefresh.setRefreshing(false);
        }

    }

    //Hilo secundario que se encarga de realizar la actualización del encabezado con los datos de la playa y la lista, cada 10.
    Runnable aleatorio = new Runnable() {
        public void run() {

            // Each pass sets the header, sleeps ten seconds, reloads the list when the counter
            // allows, and runs the header animation.
            while (esta) {

                Log.i(TAG, "hilo de playa: " + controlActualiza);
                if (Servicios.isConnected(getContext())) {
                    try {
                        //Don esto logoramos darle aleatoreda a la lista
                        if (Inicio.listaPlaya.size() < 3) {
                            Log.d(TAG, "La lista es menor que dos");
                            if (!Inicio.listaPlaya.isEmpty()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        encabezado.setTag(10000);
                                        nombrePly.setText(getResources().getString(R.string.strPram1));
                                        motivoPly.setText(getResources().getString(R.string.strPram2));
                                        direccionPly.setText(getResources().getString(R.string.strPram3));
                                    }
                                });
                            }
                        } else {
                            // This picks an index in 0..size-1; with 5 entries, a random value of
                            // 0.73 gives 3.65, which truncates to 3.
                            rand = (int) (Math.random() * Inicio.listaPlaya.size());
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    nombrePly.setText(Inicio.listaPlaya.get(rand).getNombre());
                                    motivoPly.setText(Inicio.listaPlaya.get(rand).getMotivo());
                                    direccionPly.setText(Inicio.listaPlaya.get(rand).getDireccion());
                                    encabezado.setTag(rand);
                                }
                            });

                            Log.d(TAG, "Ramdon: " + rand);
                        }
                        Thread.sleep(10000);

                        // The counter is checked after the sleep and increased at the end of the
                        // pass. It reaches 3 on the fourth pass, the first reload; after the reset
                        // the next pass leaves it at 1, so later reloads come every third pass. A
                        // successful pull also resets it.
                        if (controlActualiza >= 3) {
                            controlActualiza = 0;

                            // The query result is copied, so the list the adapter shows is never
                            // emptied here, and a failed query keeps it.
                            Inicio.listaPlaya = new ArrayList<>(CONSULTAS_SQL.getListaPlaya(ConexionSQL.conectar()));

                            Log.w(TAG, "actualizo lista playa: " + Inicio.listaPlaya.size());

                            // The adapter still holds the old list object, so armaLista is called
                            // to bind the new one; an empty result first swaps the header to a
                            // message and the 10000 tag.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (Inicio.listaPlaya.isEmpty()) {
                                        encabezado.setTag(10000);
                                        nombrePly.setText(getResources().getString(R.string.strPram));
                                        motivoPly.setText(null);
                                        direccionPly.setText(null);
                                    }
                                    armaLista();
                                }
                            });
                        }

                        // The animation runs only while the loop should continue and the list has
                        // enough entries for random picks, followed by a half-second pause.
                        if (esta) {
                            if (Inicio.listaPlaya.size() >= 3) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        header.start();
                                    }
                                });
                                Thread.sleep(500);
                            }
                        }

                        controlActualiza++;
                    } catch (InterruptedException | SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException | NullPointerException e) {
                        e.printStackTrace();
                        Log.e(TAG, "error en el hilo de playa: " + e.toString());
                    }

                } else {
                    // Without a connection the toast is shown on the UI thread (this thread has no
                    // looper), and the pass waits as long as a header pass before checking again.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toast = Toast.makeText(getContext(), getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * aleatorio is declared above this field, so it is already set when this initializer runs.
     */
    Thread otAleatorio = new Thread(aleatorio);

    //Clase para realizar la actualización de la lista
    @SuppressLint("StaticFieldLeak")
    public class infoPlaya extends AsyncTask<String, Void, Integer> {


        /**
         * Returns the new list size, or -1 when opening the connection or running the query
         * throws.
         */
        @Override
        protected Integer doInBackground(String... strings) {
            try {
                // Copia del resultado: la lista que muestra el adaptador no se vacía y un fallo la conserva
                Inicio.listaPlaya = new ArrayList<>(CONSULTAS_SQL.getListaPlaya(ConexionSQL.conectar()));
                return Inicio.listaPlaya.size();

            } catch (SQLException | ClassNotFoundException | IllegalAccessException | java.lang.InstantiationException e) {
                e.printStackTrace();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {


            // Only -1 means failure; an empty result of 0 still takes the else branch and rebuilds
            // the list.
            if (integer == -1) {
                swipeRefresh.setRefreshing(false);
                toast = Toast.makeText(getContext(), getString(R.string.strErrorConexionContent), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                //Se reinicia la bandera de actualización.
                controlActualiza = 0;

                //armamos la lista del jalón.
                armaLista();
            }


        }
    }

}
