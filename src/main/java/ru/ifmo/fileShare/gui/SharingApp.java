/*
 * Main window and process-wide singleton that connects the GUI to the client and server sides.
 * Constructing the instance starts the server socket acceptor and creates both resource
 * controllers. start builds the browser and shared-resource tabs and shows the window. It then
 * configures logging, loads the saved shared folders and collects them again. Per-client tabs are
 * added later through addClientInfoPane. Disposing the window, through the Close button or the
 * window close box, runs shutdown. Shutdown saves the shared folders, stops the acceptor and waits
 * for the client side to quit. It then disconnects each client that is still connected and waits
 * for each one to finish.
 */
package ru.ifmo.fileShare.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.PropertyConfigurator;

import ru.ifmo.fileShare.ClientEventListener;
import ru.ifmo.fileShare.ClientModelEventProcessor;
import ru.ifmo.fileShare.client.BrowserResourceController;
import ru.ifmo.fileShare.client.ClientUserEventProvider;
import ru.ifmo.fileShare.server.ServerSocketAcceptor;
import ru.ifmo.fileShare.server.ServerUserEventProvider;
import ru.ifmo.fileShare.server.SharedResourceController;
import ru.ifmo.fileShare.util.WindowUtils;

public class SharingApp extends JFrame {
	private ResourceBundle props;
	private static final int WIDTH = 800;
	private static final int HEIGHT = 500;
	/**
	 * Entries are added per client tab and never removed, so shutdown visits every client pane
	 * that was ever added.
	 */
	private Map<ClientInfoPane, ServerUserEventProvider> serverEventProviderMap;
	private BrowserPane browserPane;
	private JTabbedPane tabs;
	private static SharingApp instance;
	private SharedResourcesPane sharedResourcesPane;

  private SharedResourceController sharedResourceController;

	private BrowserResourceController browserResourceController;

	@Override
	public void dispose() {
		super.dispose();
		closeApplication();
	}

	private SharingApp() {
		// The acceptor starts in the constructor, so the first getInstance call from anywhere
		// starts the server side.
		ServerSocketAcceptor.startSocketAcceptor();
		serverEventProviderMap = new HashMap<ClientInfoPane, ServerUserEventProvider>();
		props = ResourceBundle.getBundle("ru.ifmo.fileShare.gui.form");
		setTitle(props.getString("title"));
      sharedResourceController = new SharedResourceController();
      browserResourceController = new BrowserResourceController();
  }

	public static void createInstance() {
		// Only the first call constructs the frame; later calls do nothing.
		if (instance == null) {
			instance = new SharingApp();
		}
	}

	public static void destroyInstance() {
		if (instance != null) {
			// dispose runs the full shutdown before the reference is cleared.
			getInstance().dispose();
		}
		instance = null;
	}




	public static SharingApp getInstance() {
		// getInstance creates the frame on demand, so it never returns null.
		createInstance();
		return instance;
	}

	public void start() {
		create();
		setSize(new Dimension(WIDTH, HEIGHT));
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		WindowUtils.locateAtScreenCenter(this);
		setVisible(true);
		// The log4j configuration is read from a file name relative to the working directory.
		PropertyConfigurator.configure("log4j.properties");
		performInitialTasks();
	}

	private void performInitialTasks() {
      try {
        // The debugger port is -1 when the property is missing or not a number. Suspend is false
        // unless the property reads true, on or yes. A failure is only printed, so startup
        // continues.
        ClientModelEventProcessor.run(NumberUtils.stringToInt(System.getProperty("debugger.port"), -1),
            BooleanUtils.toBoolean(System.getProperty("debugger.suspend")));
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      // The saved list loads first and collection follows. The callback refreshes the shared tab,
      // which create has already built.
      sharedResourceController.loadSharedFolderInfo();
      sharedResourceController.collectSharedFolderInfo(SharingApp.this, new Runnable() {
        public void run() {
          sharedResourceController.checkCollectedFodlerInfo();
          sharedResourcesPane.updateData();
        }
      });
    }

	private void performTerminationTasks() {
		sharedResourceController.saveSharedFolderInfo();
	}

    private void create() {
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createMainPane(), BorderLayout.CENTER);
		getContentPane().add(createToolPane(), BorderLayout.NORTH);
		getContentPane().add(createButtonPane(), BorderLayout.SOUTH);
	}

	private JComponent createButtonPane() {
		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        final JButton closeButton = new JButton(props.getString("close"));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttonPane.add(closeButton);
		return buttonPane;
	}

	private void closeApplication() {
		performTerminationTasks();
		ServerSocketAcceptor.stopSocketAcceptor();
        ClientUserEventProvider.getInstance().quit();
        // This polls every 10 ms and relies on start having created browserPane.
        while (!browserPane.hasClientQuited()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
		}
        // All clients are disconnected first and only then waited on, so they shut down together
        // rather than one after another.
        for (ClientInfoPane connectedClient : serverEventProviderMap.keySet()) {
			if (!connectedClient.hasServerQuited()) {
                serverEventProviderMap.get(connectedClient).disconnect();
			}
		}
        for (ClientInfoPane connectedClient : serverEventProviderMap.keySet()) {
			while (!connectedClient.hasServerQuited()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	private JComponent createToolPane() {
		return new JPanel();
	}

	private JComponent createMainPane() {
		JPanel mainPane = new JPanel(new BorderLayout());
		tabs = new JTabbedPane();
		mainPane.add(tabs, BorderLayout.CENTER);
		// The browser tab comes first and shared resources second, and client tabs are appended
		// after both.
		tabs.add(props.getString("connect_server"), createClientPane());
		tabs.add(props.getString("shared_resources"), createSharedResourcePane());
		return mainPane;
	}

	private JComponent createClientPane() {
        browserPane = new BrowserPane();
        browserPane.create();
        return browserPane;
	}

	public ClientInfoPane createConnectedClientsPane() {
		return new ClientInfoPane();
	}


	private JComponent createSharedResourcePane() {
        sharedResourcesPane = new SharedResourcesPane();
        sharedResourcesPane.create();
        return sharedResourcesPane;
	}

	public void addClientInfoPane(ClientInfoPane clientInfoPane, ServerUserEventProvider serverUserEventProvider) {
		// Every connected client gets its own tab, and all of these tabs share the same title.
		tabs.add(props.getString("connected_client"), clientInfoPane);
		serverEventProviderMap.put(clientInfoPane, serverUserEventProvider);
	}

	public void removeClientInfoPane(ClientInfoPane clientInfoPane) {
		// Only the tab is removed; the map entry stays, so shutdown still waits for this client.
		tabs.remove(clientInfoPane);
	}

	public ServerUserEventProvider getServerUserEventProvider(ClientInfoPane clientInfoPane) {
		return serverEventProviderMap.get(clientInfoPane);
	}

	public ClientEventListener getClientEventListener() {
		// The browser pane is the receiver of client-side events.
		return browserPane;
	}

    public SharedResourceController getSharedResourceController() {
        return sharedResourceController;
    }

  public BrowserResourceController getBrowserResourceController() {
    return browserResourceController;
  }

  public static void main(String[] args) {
		getInstance().start();
	}

}
