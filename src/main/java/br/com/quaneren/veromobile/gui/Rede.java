/*
 * Shows a four-row network diagnostic list: how the device is connected, the connection quality,
 * whether the transaction authorizer answers, and its average response time. onCreate fills the
 * rows and reads the active network type into row 0. If a connected network is found, it starts
 * AuthTask and PingTask, which write into the shared items list by fixed position and refresh the
 * ListView from their UI-thread callbacks. onDestroy cancels both tasks, and their post-execute
 * steps skip UI work once cancelled. Leaving through the back key or voltarMenuAnterior finishes
 * with result code 2.
 */
package br.com.quaneren.veromobile.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import br.com.quaneren.veromobile.R;
import unnamed.ExecutionContext;
import unnamed.MenuActivity;
import unnamed.PaymentTerminal;
import unnamed.ReversalTransaction;
import unnamed.BaseTransaction;

public class Rede extends MenuActivity {

	/**
	 * Kept so onDestroy can cancel it; it stays null when onCreate found no connected network.
	 */
	private AuthTask authTask;
	private PingTask pingTask;
	/**
	 * Rows are kept in a fixed order: 0 network, 1 connection quality, 2 authorizer status, 3
	 * average response time. Both tasks reach their rows by these positions, so reordering the
	 * rows in onCreate would break them.
	 */
	List<Row> items;
	ListView listView;
	
	public static final class NetworkUtil {
		/**
		 * Returns what ConnectivityManager reports as the active network, or null when there is
		 * none; the callers check for null.
		 */
		public static NetworkInfo getActiveNetworkInfo2(Context context) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    return cm.getActiveNetworkInfo();
		}	
	}
	
	/**
	 * Rates connection quality from up to three pings to a configured host and writes the rating
	 * into row 1.
	 */
	final class PingTask extends AsyncTask<Object,Object,Object> {

		private String result;
		
		@Override
		protected final Object doInBackground(Object[] objects) {
			int ping;
			int qtdPings = 0;
			int somaPings = 0;
			
			// Three attempts are made. A failed ping returns a negative value and is left out of
			// both the sum and the count, so the average uses only successful replies.
			for(int i=0;i<3;i++) {
				if(isCancelled())
					break;
				ping = (int) measurePing(BaseTransaction.configStore.getOrDefault("BRS", "PINGHOST", "8.8.8.8"));
				if(ping>=0) {
					somaPings+=ping;
					qtdPings++;
				}
			}
			if(qtdPings>0) {
				// Integer average, for example pings of 90 and 120 plus one failure give 210 / 2 =
				// 105, which falls in the Boa band (100 to 299).
				ping = somaPings / qtdPings;
				if(ping<100) result = "Ótima";
				else if(ping<300) result = "Boa";
				else if(ping<600) result = "Razoável";
				else result = "Baixa";
			} else result = "Falha ao obter dados";
			return 0;
		}

		/**
		 * Runs on the UI thread and is skipped once the task is cancelled, so a destroyed screen's
		 * list is not touched.
		 */
		protected final void onPostExecute(Object i) {
			if(isCancelled()==false) {
				Row row = items.get(1);
				row.value = result;
				row.stopLoading();
				listView.invalidateViews();
			}
		}

		/**
		 * Runs on the UI thread before doInBackground, so the row shows loading while the pings
		 * run.
		 */
		public final void onPreExecute() {
			Row row = items.get(1);
			row.startLoading();
		}

		
	}
	
	/**
	 * Runs the system ping binary once and returns the round-trip time in milliseconds. It returns
	 * -1 when the process cannot be started or no time can be parsed from the output.
	 */
	public static float measurePing(String host) {
        String line = "";
        float avgTime = -1;
        StringBuffer lines = new StringBuffer();
        Process proc;

        try {
            // Error output is merged into standard output so that any error text is read from the
            // same stream.
            ProcessBuilder pb = new ProcessBuilder().command("/system/bin/ping", "-c", "1", host).redirectErrorStream(true);
            proc = pb.start();
            BufferedReader br = new BufferedReader(new InputStreamReader(proc
                    .getInputStream()));
            // Only the first two output lines are joined; the time= field must appear within them
            // to be found.
            for(int i = 0; i < 2; i++) {
                lines.append(br.readLine());
            }
            br.close();

            line = lines.toString();

            // The process is destroyed once those lines are read, and the rest of its output is
            // discarded.
            proc.destroy();

        } catch (IOException ex) {
            return avgTime;
        }

        // The text between "time=" and the first "ms" after it is parsed. For example, "time=23.4 ms" gives
        // 23.4, because parseFloat ignores the trailing space. Any parse failure returns -1.
        if (line.length() > 0 && line.contains("time=")) {
            int indexOf = line.indexOf("time=");
            int ms = line.indexOf("ms", indexOf);
            try {
                avgTime = Float.parseFloat(line.substring(indexOf + 5, ms));
            } catch (Exception e) {
                return avgTime;
            }
        }

        return avgTime;
    }	
	
	/**
	 * Checks the transaction authorizer with up to three timed reversal network queries. The first
	 * query's outcome is published to row 2 through progress, and the averaged duration goes to
	 * row 3.
	 */
	final class AuthTask extends AsyncTask<Object,Object,Object> {

		private String timeResult = "";
		private String status = "";
		
		public final void onPreExecute() {
			Row row = items.get(2);
			row.startLoading();
			row = items.get(3);
			row.startLoading();
		}
		
		/**
		 * Runs on the UI thread after publishProgress in the first round, so the status appears
		 * before the timing finishes.
		 */
		public final void onProgressUpdate(Object[] il) {
			Row row = items.get(2);
			row.value = status;
			row.stopLoading();
			listView.invalidateViews();
		}
		
		@Override
		protected final Object doInBackground(Object[] objects) {
			PaymentTerminal t;
			ReversalTransaction ct;
			long startTime;
			long endTime;
			long time;
			// the sum starts at -1 and goes back to -1 when the authorizer answers with an error
			long allTime = -1;
			for(int i=0;i<3;i++) {
				if(isCancelled())
					break;
				// Each round builds a fresh query and terminal record. prepareNetworkQuery fills
				// t, and only the execute call is timed, in wall-clock milliseconds.
				ct = new ReversalTransaction();
				t = BaseTransaction.create();
				ct.prepareNetworkQuery(t);				
				startTime = System.currentTimeMillis();
				ct.execute((ExecutionContext) null);
				endTime = System.currentTimeMillis();
				time = endTime - startTime;
				// Only the first round sets the status text: status 1 reads Operacional, anything
				// else reads Erro followed by tag 10's value.
				if(i==0) {
				    if(t.status==1) {
				    	status = "Operacional";
				    } else {
				    	status = "Erro " + t.getTagValue(10);
				    }
					publishProgress(new Void[0]);
				}
				// A failed round sets the sum back to -1 and stops further rounds, so no time is
				// shown.
				if(t.status!=1) {
					allTime = -1;
					break;
				}
				allTime += time;
			}
			// A sum of zero or less counts as failure. Otherwise the average is an integer
			// division by 3, shown in ms below 1000 or in seconds with one decimal. For example, a
			// sum of 7199 averages to 2399 and is shown as 2.4 s, with the default locale's
			// decimal separator.
			if(allTime>0) {
				time = allTime / 3;
				if(time<1000) timeResult = String.valueOf((int) time) + " ms";
				else timeResult = String.format("%.1f", time / 1000.) + " s";
			} else timeResult = "Falha ao obter dados";
			return 0;
		}

		protected final void onPostExecute(Object i) {
			if(isCancelled()==false) {
				Row row = items.get(3);
				row.value = timeResult;
				row.stopLoading();
				listView.invalidateViews();
			}
		}
	}

	/**
	 * Row model read by RowAdapter.getView: the title, the current value and a loading flag that
	 * decides whether the item layout's spinner is shown.
	 */
	public final class Row {
		String title;
		String value;
		boolean loading;
		public ProgressBar spinner;
		
		private int index;
		
		public Row(String title, String value, int index) {
			loading = false;
			this.title = title;
			this.value = value;
			this.index = index;
			// Needs the activity's application context, so rows can only be built after the
			// activity exists.
			spinner = new ProgressBar(getApplicationContext(), null, android.R.attr.progressBarStyleSmall);
			spinner.setVisibility(View.GONE);
		}
		
		public final void startLoading() {
			spinner.setVisibility(View.VISIBLE);
			this.loading = true;
		}
		
		public final void stopLoading() {
			spinner.setVisibility(View.INVISIBLE);
			this.loading = false;
		}
	}

	final class RowHolder {
		TextView titleView;
		TextView valueView;
		ProgressBar spinner;
	}
	
	/**
	 * Each call inflates a new view from activity_rede_item and loads both fonts from assets
	 * again; convertView is not reused.
	 */
	public final class RowAdapter extends ArrayAdapter<Row> {
		int layoutRes = R.layout.activity_rede_item;
		Context context;
		List<Row> items = new ArrayList<Row>();

		public RowAdapter(Context c, List<Row> i) {
			super(c, R.layout.activity_rede_item, i);
			this.context = c;
			this.items = i;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			
			View v = null;
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
			v = inflater.inflate(this.layoutRes, parent, false);
			
			RowHolder holder = new RowHolder();
			
			Typeface myFont = Typeface.createFromAsset(getAssets(), "conre17.TTF");
			Typeface font19 = Typeface.createFromAsset(getAssets(), "conre19.TTF");
			
			holder.spinner = (ProgressBar) v.findViewById(R.id.rede_item_spinner);
			
			holder.titleView = (TextView) v.findViewById(R.id.text_view);
			holder.valueView = (TextView) v.findViewById(R.id.rede_item_value);
			
			holder.titleView.setTypeface(font19);
			holder.valueView.setTypeface(myFont);
			
			Row item = items.get(position);
			holder.titleView.setText(item.title);
			holder.valueView.setText(item.value);
			
			// A loading row shows the layout's spinner; any other row hides it completely (GONE).
			if(item.loading)
				holder.spinner.setVisibility(View.VISIBLE);
			else
				holder.spinner.setVisibility(View.GONE);
			
			v.setTag(holder);
			
			return v;
		}

	}
	
	private Row createRow(String title, String value, int i) {
		return new Row(title, value, i);
	}
	
	/**
	 * Result code 2 goes back to the caller whether the user leaves by the back key or the
	 * on-screen back handler.
	 */
	private void close() {
		setResult(2);
		finish();
	}

	@Override
	public void onBackPressed() {
		close();
	}
	
	@SuppressLint("NewApi")
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.activity_rede);
		
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		Typeface font19 = Typeface.createFromAsset(getAssets(), "conre19.TTF");
        TextView title = (TextView) findViewById(R.id.text_view_title);
        title.setTypeface(font19);
        title.setText("Rede");
		
        items = new ArrayList<Row>();
		listView = (ListView) findViewById(R.id.rede_list_view);
		
		// The order of these rows fixes the positions the tasks use.
		items.add(createRow("Acesso à internet","",0));
		items.add(createRow("Velocidade da conexão","Calculando...",1));
		items.add(createRow("Autorizador de transações","Consultando...",2));
		items.add(createRow("Tempo médio de resposta","Calculando...",3));

		RowAdapter adapter = new RowAdapter(this, items);
		listView.setAdapter(adapter);
		
		new NetworkUtil();
		NetworkInfo info = NetworkUtil.getActiveNetworkInfo2(this.getApplicationContext());
		
		String n = null;
		
		Row row = items.get(0);
		
		NetworkInfo info2 = NetworkUtil.getActiveNetworkInfo2(this.getApplicationContext());
		// The label is built from the active network type: WIFI or Rede móvel, each followed by
		// the network's extra info in parentheses when there is any. If neither type matches, n
		// stays null.
		boolean isWiFi = info2 != null && info2.isConnected() && info2.getType() == ConnectivityManager.TYPE_WIFI;		
		if(isWiFi) {
			n = "WIFI";
			String name = info.getExtraInfo();
			if(name!=null) n += " (" + name + ")";
		}

		info2 = NetworkUtil.getActiveNetworkInfo2(this.getApplicationContext());
		boolean isMobile = info2 != null && info2.isConnected() && info2.getType() == ConnectivityManager.TYPE_MOBILE;
		if(isMobile) {
			if(n==null) n = "Rede móvel";
			else n += " + rede móvel";
			String name = info.getExtraInfo();
			if(name!=null) n += " (" + name + ")";
		}
		
		if(n==null)
			row.value = "Sem acesso à internet";
		else
			row.value = n;
		
		listView.invalidateViews();
		
		// The tasks start only when a connected network was found; otherwise the other three rows
		// are left blank. On API 11 and later they run on the thread pool, so both work in
		// parallel rather than one after the other.
		if(n!=null) {
			authTask = new AuthTask();
			if(android.os.Build.VERSION.SDK_INT>=11) {
				authTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
			} else {
				authTask.execute((Void)null);
			}
			pingTask = new PingTask();
			if(android.os.Build.VERSION.SDK_INT>=11)
				pingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
			else
				pingTask.execute((Void)null);
		} else {
			items.get(1).value = "";
			items.get(2).value = "";
			items.get(3).value = "";
		}
		
	}
	
    /**
     * cancel(false) does not interrupt a running loop. Each loop checks isCancelled before every
     * round and stops early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (authTask != null) {
        	authTask.cancel(false);
        }
        if (pingTask != null) {
        	pingTask.cancel(false);
        }
    }

    /**
     * A public View handler that closes the screen the same way the back key does.
     */
    public void voltarMenuAnterior(View v) {
		close();
	}
    
}
