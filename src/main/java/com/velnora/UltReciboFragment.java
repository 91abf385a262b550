/*
 * Screen for registering a payment against a unit's latest receipt. onCreateView builds the form
 * and branches on ClsGlobalData.TIPUSER: for "2" it loads the user's own unit and driver through
 * "unidades.lstund2", fills the receipt data with mostrarDatosUltRcb and locks both search fields;
 * otherwise it loads two searchable lists through LamarAutocomplete, whose clicks call
 * ObtenerDatosUsu to fill in the linked unit or driver. The selected codes, codRecibo and
 * importews are fields shared by the network callbacks and the buttons. The confirm button
 * validates the form and calls guardarPago, while the multi-receipts button calls listarRecibos;
 * each replaces this screen with another fragment on success.
 */
package com.velnora;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvara.AutoCompleteAdapter;
import com.dalnerel.ClsGlobalData;
import com.dalnerel.SearchItem;
import com.belreria.JSONfunctions;
import com.belreria.MultipartUtility;
import com.belreria.MultipartUtility2;
import com.lannedex.pagosrdt.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UltReciboFragment  extends Fragment implements AutoCompleteAdapter.OnItemClickListener {
    /**
     * Selection state shared across callbacks. All start empty and are written by the
     * "unidades.lstund2" callback, ObtenerDatosUsu, the list clicks and mostrarDatosUltRcb.
     * CodUnidadsel and codRecibo are what guardarPago and listarRecibos send; an empty value is
     * sent as it is.
     */
    String CodConductorsel = "", NomConductorsel = "", CodUnidadsel = "", NomUnidadsel = "", codRecibo = "";
    RecyclerView rvconductor, rvunidad; // RecyclerView para mostrar los resultados
    /**
     * Both stay null until LamarAutocomplete posts a finished adapter through its adapterSetter;
     * in the TIPUSER "2" branch they are never set, so the query listeners ignore typing there.
     */
    private AutoCompleteAdapter autoCompleteAdapterUnidad, autoCompleteAdapterConductor; // Adaptador para el RecyclerView
    SearchView txtconduc, txtunid;
    EditText txtper,txtimport, txtcodyap,txtmonpagado; // Campo de texto para buscar y la fecha
    /**
     * Balance still owed on the receipt, set only by mostrarDatosUltRcb. Choosing "Total" writes
     * it back into txtimport; before receipt data arrives it is 0.0, so "Total" shows "0.0".
     */
    double importews;
    /**
     * Assigned in onCreateView, before any request is sent. guardarPago and listarRecibos both use
     * it, so neither can run before the view has been created.
     */
    MultipartUtility2 multipartUtility2;

    @Override
    public void onItemClick(SearchItem item, int position) {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button btnconfirmar;
        View rootView = inflater.inflate(R.layout.fragment_utl_recibo, container, false);
        txtunid = rootView.findViewById(R.id.txtunidad);
        txtconduc = rootView.findViewById(R.id.txtconductor);
        txtper = rootView.findViewById(R.id.txtperiodo);
        txtimport = rootView.findViewById(R.id.txtimporte);
        txtcodyap = rootView.findViewById(R.id.txtcodyape);
        txtmonpagado = rootView.findViewById(R.id.txtmonpagado);
        Spinner spnmontopag = rootView.findViewById(R.id.spnmonto);
        btnconfirmar = rootView.findViewById(R.id.btnguardarpago);

        Button btnMulti = rootView.findViewById(R.id.btnMultiRecibos);

        // The amount and amount paid are read-only. The amount becomes editable only through
        // "Otro monto". The period stays enabled: its date picker opens from the touch listener.
        txtimport.setEnabled(false);
        txtmonpagado.setEnabled(false);

        rvunidad = rootView.findViewById(R.id.lstunid); // Asocia el RecyclerView con el ID del XML
        rvunidad.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvconductor = rootView.findViewById(R.id.lstconduc);

        // Activar ícono en el lado izquierdo y evitar que se mueva
        txtunid.setIconifiedByDefault(false);
        txtconduc.setIconifiedByDefault(false);

        // Obtener datos del bundle
        String datosUltRcb = getArguments().getString("datosUltRcb");



        // Opciones de monto
        String[] items = {"Total", "Otro monto"};
        // Index order matters: the spinner listener treats position 1 as "Otro monto" and every
        // other position as "Total".
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnmontopag.setAdapter(adapter);

        multipartUtility2 = new MultipartUtility2();
        spnmontopag.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 unlocks txtimport for a manual amount. Any other position puts the
                // balance back and locks the field again, which discards a typed amount.
                if (position == 1) {
                    txtimport.setEnabled(true);
                } else {
                    // The double is turned into text with String.valueOf, so 100.0 becomes
                    // "100.0". This text is the amount that the confirm button later sends.
                    txtimport.setText(String.valueOf(importews));
                    txtimport.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        btnMulti.setOnClickListener(v -> {
            // Uses whatever CodUnidadsel holds at click time. If no unit has been loaded or picked
            // yet, an empty id is sent.
            listarRecibos(CodUnidadsel);

        });


        // For TIPUSER "2", the unit and driver are fetched for IDUSER and both fields are made
        // read-only. Any other value gets free search lists instead.
        if (ClsGlobalData.TIPUSER.equals("2")) {
            // Filter values follow the same text format that ObtenerDatosUsu builds: a present
            // value is appended after the dot with no closing bracket, and an absent one is sent
            // as "[codunid.]" or "[codcond.]".
            multipartUtility2.enviarSolicitud(ClsGlobalData.CONSULTAS, "unidades.lstund2",
                    new String[]{"[codusu."+ClsGlobalData.IDUSER, "[codunid.]", "[codcond.]"}, null, "UTF-8", new MultipartUtility2.NetworkCallback() {
                        @Override
                        public void onSuccess(JSONObject result) throws JSONException {
                            // Only the first returned item is used. This is the only place that
                            // calls mostrarDatosUltRcb, so the receipt code, period and amounts
                            // are filled only in this branch, and only when items is not empty.
                            if (!result.getString("status").equals("error")) {
                                JSONArray items = result.getJSONArray("items");
                                if (items.length() > 0) {
                                    JSONObject item = items.getJSONObject(0);
                                    CodConductorsel = item.getString("CodConductor");
                                    NomConductorsel = item.getString("NomConductor");
                                    CodUnidadsel = item.getString("CodUnidad");
                                    NomUnidadsel = item.getString("NomUnidad");

                                    // An empty name leaves the field as it is. Passing false sets
                                    // the text without submitting. In this branch the autocomplete
                                    // adapters are never created, so the query listeners set up
                                    // below do nothing with this text.
                                    if (!NomConductorsel.equals(""))
                                        txtconduc.setQuery(item.getString("NomConductor"), false);
                                    if (!NomUnidadsel.equals(""))
                                        txtunid.setQuery(item.getString("NomUnidad"), false);

                                    mostrarDatosUltRcb(datosUltRcb);
                                }
                            } else {
                                // Manejar el caso en donde el status es "error"
                                Log.d("CHECK", "WS obtener datos unidad error: " + result.getString("code"));
                            }
                        }

                        @Override
                        public void onError(String error) {
                            Log.d("CHECK", "WS obtener datos unidad no se pudo conectar o retornar resultado:" + error);
                        }
                    });

            // No permitir escribir en unidad y conductor
            txtunid.postDelayed(() -> {
                try {
                    Field f = SearchView.class.getDeclaredField("mSearchSrcTextView");
                    f.setAccessible(true);
                    EditText textView = (EditText) f.get(txtunid);

                    if (textView != null) {
                        textView.setInputType(InputType.TYPE_NULL);
                        textView.setFocusable(false);
                        textView.setFocusableInTouchMode(false);
                        textView.setClickable(false);
                    } else {
                        Log.e("CHECK", "No se pudo acceder al campo de texto del SearchView.");
                    }
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    Log.e("CHECK", "Error accediendo al campo de texto del SearchView: " + e.getMessage());
                }
            }, 100);

            // Same lock applied to the driver field; the two blocks differ only in the SearchView
            // they target.
            txtconduc.postDelayed(() -> {
                try {
                    Field f = SearchView.class.getDeclaredField("mSearchSrcTextView");
                    f.setAccessible(true);
                    EditText textView = (EditText) f.get(txtconduc);

                    if (textView != null) {
                        textView.setInputType(InputType.TYPE_NULL);
                        textView.setFocusable(false);
                        textView.setFocusableInTouchMode(false);
                        textView.setClickable(false);
                    } else {
                        Log.e("CHECK", "No se pudo acceder al campo de texto del SearchView.");
                    }
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    Log.e("CHECK", "Error accediendo al campo de texto del SearchView: " + e.getMessage());
                }
            }, 100);


        } else {
            // Each LamarAutocomplete call loads its list on its own background thread. Its
            // adapterSetter lambda stores the adapter in the matching field, which is what lets
            // the query listeners start filtering.
            txtunid.setVisibility(View.VISIBLE);
            txtconduc.setVisibility(View.VISIBLE);
            // Resp names the keys that jsonArrayToList2 reads from each JSON item. Clicks are
            // routed to onItemClickUnidad and onItemClickConductor instead of this class's own
            // onItemClick.
            LamarAutocomplete("unidades.lstund",new String[]{"CodUnidad", "Nombre"}, rvunidad, (item, position) -> {onItemClickUnidad(item, position);},
                    adapter1 -> autoCompleteAdapterUnidad = adapter1);
            LamarAutocomplete("condutores.lstcond",new String[]{"CodConductor", "Nombre"}, rvconductor, (item1, position1) -> {onItemClickConductor(item1, position1);},
                    adapter2 -> autoCompleteAdapterConductor = adapter2);
        }

        rvconductor.setNestedScrollingEnabled(false);
        rvconductor.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Both lists are set not to scroll on their own and get a vertical divider; rvunidad is
        // given a new LinearLayoutManager again here.
        rvconductor.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

        rvunidad.setNestedScrollingEnabled(false);
        rvunidad.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvunidad.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

        // Configuración de SearchView para búsqueda con filtro
        txtunid.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing is ignored until the adapter exists. Clearing the text hides the list
                // instead of filtering it, and returning true marks the change as handled.
                if (autoCompleteAdapterUnidad != null) {
                    if (newText.equals("")){
                        rvunidad.setVisibility(View.GONE);
                    }else
                        autoCompleteAdapterUnidad.getFilter().filter(newText);
                }
                return true;
            }
        });
        txtconduc.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Same rules for the driver list: no adapter means no action, and empty text hides
                // rvconductor.
                if (autoCompleteAdapterConductor != null) {
                    if (newText.equals("")){
                        rvconductor.setVisibility(View.GONE);
                    }else
                        autoCompleteAdapterConductor.getFilter().filter(newText);
                }
                return true;
            }
        });

        //Selector de Fecha
        txtper.setOnTouchListener((v, event) -> {
            // Only ACTION_DOWN opens the picker, and it starts on today's date, not on the date
            // already in txtper. Other touch actions return false.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Obtener la fecha actual
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                // Mostrar el DatePickerDialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        requireContext(), (vv, year1, month1, dayOfMonth) -> {
                    // Actualizar el EditText con la fecha seleccionada
                    c.set(year1, month1, dayOfMonth);
                    // Calendar and the picker both count months from 0, so month index 2 is stored
                    // as is and "MM" formats it as "03".
                    String fechaSeleccionada = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
                    txtper.setText(fechaSeleccionada);
                }, year, month, day
                );

                // Mostrar el cuadro de diálogo
                datePickerDialog.show();
                // Consuming the touch keeps the EditText from handling it itself, so the period
                // changes only through the dialog.
                return true; // Consumir el evento
            }
            return false;
        });

        btnconfirmar.setOnClickListener(v -> {
            // The checks run in order and stop at the first empty field with a toast. They test
            // only the displayed text; the codes that are sent come from CodUnidadsel and
            // codRecibo, not from these fields.
            if(txtconduc.getQuery().toString().equals("")){
                Toast.makeText(getContext(),"Debe insertar el conductor", Toast.LENGTH_LONG).show();
                return;
            }

            if(txtunid.getQuery().toString().equals("")){
                Toast.makeText(getContext(),"Debe insertar la unidad", Toast.LENGTH_LONG).show();
                return;
            }

            if(txtper.getText().toString().equals("")){
                Toast.makeText(getContext(),"Debe insertar el periodo", Toast.LENGTH_LONG).show();
                return;
            }

            if(txtimport.getText().toString().equals("")){
                Toast.makeText(getContext(),"Debe insertar el importe", Toast.LENGTH_LONG).show();
                return;
            }

            if(txtcodyap.getText().toString().equals("")){
                Toast.makeText(getContext(),"Debe insertar el codigo de yape", Toast.LENGTH_LONG).show();
                return;
            }

            // Mostrar confirmación para registrar el abono
            new AlertDialog.Builder(getContext())
                    .setTitle("Registrar Abono")
                    .setMessage("¿Desea registrar este abono?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        Log.d("CHECK", "enviando pago");

                        // The amount is the text of txtimport, either the balance or a manual
                        // entry. The payment date is today as yyyy-MM-dd, while txtper is checked
                        // for content but not sent, and neither is the driver code.
                        String Montopagado = txtimport.getText().toString();
                        String fechaPago = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
                        String codyap = txtcodyap.getText().toString();
                        guardarPago(CodUnidadsel, codRecibo, Montopagado, fechaPago, codyap);
                    })
                    .setNegativeButton(android.R.string.no, null).show();
        });
        return rootView;
    }

    // Interfaz personalizada para la devolución de datos
    public interface DataCallback {
        /**
         * ObtenerDatosUsu delivers both methods on the main thread through a Handler.
         */
        void onDataReceived(String codConductor, String nomConductor, String codUnidad, String nomUnidad);
        void onError(Exception e);
    }

    // Método que realiza la consulta y la devuelve con callback
    public void ObtenerDatosUsu(String accion, String CodUsu, String CodConductor, String CodUnidad, DataCallback callback) {
        // Each call creates its own single-thread executor. shutdown only stops new tasks, so the
        // submitted request still runs to completion before the thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            try {
                // Crear objeto MultipartUtility
                MultipartUtility multipartUtility = new MultipartUtility(ClsGlobalData.URLBASE + ClsGlobalData.CONSULTAS, "UTF-8");

                // Agregar parámetros
                multipartUtility.addFormField("method", accion);  // Método de acción con parámetro "method"
                // An empty value is sent as "[codusu.]"; otherwise the value follows the dot with
                // no closing bracket, so "15" becomes "[codusu.15". The same pattern applies to
                // val2 and val3.
                multipartUtility.addFormField("val1", (CodUsu.equals("")) ? "[codusu.]" : "[codusu." +CodUsu);  // Primer parámetro
                multipartUtility.addFormField("val2", (CodUnidad.equals("")) ? "[codunid.]" : "[codunid." +CodUnidad);  // Segundo parámetro
                multipartUtility.addFormField("val3", (CodConductor.equals("")) ? "[codcond.]" : "[codcond." +CodConductor);  // Tercer parámetro

                // Finalizar la solicitud y obtener la respuesta
                JSONObject response = multipartUtility.finish();

                // If the response is null or has no items, neither callback method is called.
                if (response != null) {
                    String status = response.getString("status");

                    // Procesar los items del JSON
                    JSONArray items = response.getJSONArray("items");
                    if (items.length() > 0) {
                        JSONObject item = items.getJSONObject(0);
                        // These writes replace all four selection fields, including the code the
                        // user just picked, and they happen on the executor thread before the
                        // callback is posted.
                        CodConductorsel = item.getString("CodConductor");
                        NomConductorsel = item.getString("NomConductor");
                        CodUnidadsel = item.getString("CodUnidad");
                        NomUnidadsel = item.getString("NomUnidad");


                        // Usar callback para devolver datos, en el hilo principal
                        handler.post(() -> callback.onDataReceived(CodConductorsel, NomConductorsel, CodUnidadsel, NomUnidadsel));
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // Also reached when "status" or "items" is missing, since getString and
                // getJSONArray throw JSONException. The error is passed to onError on the main
                // thread.
                handler.post(() -> callback.onError(e));  // Manejo de error a través del callback
            }
        });
        executor.shutdown();
    }

    /**
     * Fetches the list with a GET whose method parameter is accion, converts "items" into
     * SearchItems, then builds the adapter on the main thread and passes it to adapterSetter. The
     * caller gets the adapter only through adapterSetter, because the method itself returns null.
     */
    public AutoCompleteAdapter LamarAutocomplete(String accion, String[] Resp, RecyclerView rv,
                                                 AutoCompleteAdapter.OnItemClickListener listener,
                                                 Consumer<AutoCompleteAdapter> adapterSetter) {
        // Ejecutor para realizar tareas en segundo plano
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        // Ejecutar la tarea en segundo plano
        executor.execute(() -> {
            try {
                JSONObject json = JSONfunctions.getJSONfromURL(ClsGlobalData.URLBASE + ClsGlobalData.CONSULTAS + "?method=" + accion);

                // Obtener la lista a partir del JSONArray
                List<SearchItem> resultado = JSONfunctions.jsonArrayToList2(json.getJSONArray("items"), Resp);

                // Crear el adaptador en el hilo principal
                handler.post(() -> {
                    // The list is dropped if the fragment has been detached before it arrives.
                    if (getContext() == null) return;
                    AutoCompleteAdapter nuevoAdaptador = new AutoCompleteAdapter(requireContext(), resultado, rv, listener);
                    rv.setAdapter(nuevoAdaptador);
                    adapterSetter.accept(nuevoAdaptador); // envías el adaptador a donde lo quieras guardar
                });

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
        executor.shutdown();
        return null;
    }

    /**
     * Stores the picked driver, shows its name and hides the list, then asks "unidades.lstund2"
     * for data linked to that driver. The response overwrites CodUnidadsel, so the unit code sent
     * on confirm comes from this lookup.
     */
    public void onItemClickConductor(SearchItem item, int position) {
        // Procesar el ítem seleccionado
        CodConductorsel = item.getValue();
        txtconduc.setQuery(item.getDisplay(), false);
        rvconductor.setVisibility(View.GONE);

        ObtenerDatosUsu("unidades.lstund2","",CodConductorsel,"", new DataCallback() {
            @Override
            public void onDataReceived(String codConductor, String nomConductor, String codUnidad, String nomUnidad) {
                // Aquí se reciben los datos y se usan en el fragmento/activity
                if (!NomUnidadsel.equals("")) {
                    txtunid.setQuery(NomUnidadsel, false);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Mirror of onItemClickConductor: it looks up by unit code, and the response overwrites
     * CodConductorsel as well as CodUnidadsel.
     */
    public void onItemClickUnidad(SearchItem item, int position) {
        // Procesar el ítem seleccionado
        CodUnidadsel = item.getValue();
        txtunid.setQuery(item.getDisplay(), false);
        rvunidad.setVisibility(View.GONE);

        ObtenerDatosUsu("unidades.lstund2","","",CodUnidadsel, new DataCallback() {
            @Override
            public void onDataReceived(String codConductor, String nomConductor, String codUnidad, String nomUnidad) {
                // Aquí se reciben los datos y se usan en el fragmento/activity
                if (!NomConductorsel.equals("")) {
                    txtconduc.setQuery(NomConductorsel, false);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }


    /**
     * Expects datosUltRcb to hold JSON array text and uses only its first element. An empty
     * array leaves codRecibo, the period and the amounts unchanged.
     */
    public void mostrarDatosUltRcb(String datosUltRcb) {
        try {
            // Convertir el texto JSON a un JSONArray
            JSONArray jsonArray = new JSONArray(datosUltRcb);

            if (jsonArray.length() > 0) {
                // Acceder al único recibo
                JSONObject recibo = jsonArray.getJSONObject(0);

                // Obtener los datos del objeto JSON
                codRecibo = recibo.getString("CodRecibo");
                txtper.setText(recibo.getString("Periodo"));
                txtmonpagado.setText(recibo.getString("MontoPagado"));
                // Balance still owed on the receipt, as Importe minus MontoPagado in decimal; for
                // example "150.00" and "50.00" give 100.0. This is shown as "100.0" and restored
                // whenever "Total" is chosen.
                importews = new BigDecimal(recibo.getString("Importe")).subtract(new BigDecimal(recibo.getString("MontoPagado"))).doubleValue();
                txtimport.setText(String.valueOf(importews));


            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }


    /**
     * Sends the five values as an ordered array to "abonos.regabonos2". Only a status of exactly
     * "0" opens InfoFragment; any other status that is not "error" gives no visible result.
     */
    public void guardarPago(String codunidad, String idrecibo, String montopagado, String fechapago, String codyape) {
        multipartUtility2.enviarSolicitud(ClsGlobalData.CONSULTAS, "abonos.regabonos2",
                new String[]{codunidad, idrecibo,montopagado,fechapago, codyape}, null, "UTF-8", new MultipartUtility2.NetworkCallback() {
                    @Override
                    public void onSuccess(JSONObject result) throws JSONException {
                        // A reply that arrives after the fragment has lost its activity is
                        // dropped, which avoids using a null activity.
                        if (getActivity() == null) return; // la pantalla ya se cerro
                        if (!result.getString("status").equals("error")) {
                            String statusProcesando = result.getString("status");

                            if (statusProcesando.equals("0")) {

                                // Crear el nuevo fragmento (InfoFragment)
                                InfoFragment infoFragment = new InfoFragment();

                                // Crear un nuevo Bundle y agregar el parámetro
                                Bundle bundle = new Bundle();
                                // InfoFragment receives the action name "abonoRealizado" and the
                                // unit code that was paid.
                                bundle.putString("accion", "abonoRealizado");
                                bundle.putString("codUnidad", codunidad);

                                infoFragment.setArguments(bundle);

                                // Manejo de transacción para reemplazar el fragmento
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.replace(R.id.fragment, infoFragment); // Asegúrate de que este ID corresponda al contenedor de fragmentos en tu layout
                                // No addToBackStack here, unlike listarRecibos, so Back does not
                                // return to this form after a payment is registered.
                                transaction.commit();
                            }
                        } else {
                            // Manejar el caso en donde el status es "error"
                            Log.d("CHECK", "WS registrar abono error: " + result.getString("code"));
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // The error toast is shown only while an activity is still attached.
                        if (getActivity() != null) Toast.makeText(getActivity(), "No se pudo registrar el abono", Toast.LENGTH_LONG).show();
                    }
                });
    }

    public void listarRecibos(String idunidad){

        // Requests the pending receipts of one unit. Any status other than "error" opens
        // MutiRecibosFragment, even when the list is empty.
        multipartUtility2.enviarSolicitud(ClsGlobalData.CONSULTAS, "recibos.rcbpend", new String[]{idunidad}, null, "UTF-8", new MultipartUtility2.NetworkCallback() {
            @Override
            public void onSuccess(JSONObject result) throws JSONException {
                if (getActivity() == null) return; // la pantalla ya se cerro
                if (!result.getString("status").equals("error")) {

                    String items = "";
                    // With no items, "content" stays as the empty string "" rather than "[]";
                    // otherwise it holds the array's JSON text.
                    if (result.getJSONArray("items").length() > 0) {
                        items = result.getJSONArray("items").toString();

                    }
                    // Crear el nuevo fragmento (MutiRecibosFragment)
                    MutiRecibosFragment mutiRecibosFragment = new MutiRecibosFragment();

                    // Crear un nuevo Bundle y agregar el parámetro
                    Bundle bundle = new Bundle();
                    bundle.putString("content", items);
                    bundle.putString("codUnidad", idunidad);

                    mutiRecibosFragment.setArguments(bundle);

                    // Manejo de transacción para reemplazar el fragmento
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragment, mutiRecibosFragment); // Asegúrate de que este ID corresponda al contenedor de fragmentos en tu layout
                    // Added to the back stack, so Back returns here and the view is rebuilt by
                    // onCreateView, which sends its requests again while the selection fields keep
                    // their values.
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else {
                    // Manejar el caso en donde el status es "error"
                    Log.d("CHECK", "WS obtener datos recibos error: " + result.getString("code"));
                }
            }

            @Override
            public void onError(String error) {
                // Shown only while attached; a reply that arrives after closing is ignored.
                if (getActivity() != null) Toast.makeText(getActivity(), "No se pudo obtener los recibos pendientes", Toast.LENGTH_LONG).show();
            }
        });
    }
}
