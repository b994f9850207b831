/*
 * Sets up the plugin when the server enables it. It loads config and messages first, then insists
 * on a working CoreProtect hook before building anything else. After that it constructs incident
 * storage, the analysis pipeline that feeds one GriefAnalyzer, the rollback stack, the history
 * view, the GUIs with their listener, and the /griefscan handler. Single shared instances, such as
 * incidentManager, messageManager and timelineAnalyzer, go to several consumers so they all work
 * on the same state.
 */
package me.zaltalin;

import me.zaltalin.analysis.ActivityClassifier;
import me.zaltalin.analysis.GriefAnalyzer;
import me.zaltalin.analysis.IncidentDetector;
import me.zaltalin.analysis.RiskCalculator;
import me.zaltalin.analysis.SpatialAnalyzer;
import me.zaltalin.analysis.TimelineAnalyzer;
import me.zaltalin.command.GriefScanCommand;
import me.zaltalin.command.GriefScanTabCompleter;
import me.zaltalin.config.ConfigManager;
import me.zaltalin.coreprotect.CoreProtectHook;
import me.zaltalin.coreprotect.CoreProtectLookup;
import me.zaltalin.coreprotect.CoreProtectRollback;
import me.zaltalin.gui.GUIListener;
import me.zaltalin.gui.IncidentGUI;
import me.zaltalin.gui.MainGUI;
import me.zaltalin.gui.RollbackGUI;
import me.zaltalin.gui.TimelineGUI;
import me.zaltalin.incident.IncidentHistory;
import me.zaltalin.incident.IncidentManager;
import me.zaltalin.incident.IncidentStorage;
import me.zaltalin.message.MessageManager;
import me.zaltalin.rollback.RollbackConfirmation;
import me.zaltalin.rollback.RollbackManager;
import me.zaltalin.rollback.RollbackPreview;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public class ZaltaLin extends JavaPlugin {

    /**
     * configManager, messageManager and cpHook are assigned before the CoreProtect check, but
     * incidentManager stays null when that check fails, so its getter can return null in that
     * case.
     */
    private CoreProtectHook cpHook;
    private ConfigManager configManager;
    private MessageManager messageManager;
    private IncidentManager incidentManager;

    @Override
    public void onEnable() {
        // Initialize config and messages first
        configManager = new ConfigManager(this);
        messageManager = new MessageManager();

        // Hook CoreProtect — required dependency
        cpHook = new CoreProtectHook(getLogger());
        // Returning here means no storage, analyzer, command or listener is created. Bukkit's
        // disablePlugin also triggers onDisable, which unhooks the hook object already created
        // above.
        if (!cpHook.hook()) {
            getLogger().severe("ZaltaLin cannot start without CoreProtect. Disabling.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // Storage and managers
        IncidentStorage storage = new IncidentStorage(this);
        // This one manager is passed to rollback, history, the GUIs, the command and the tab
        // completer, so incidents stored by a scan are visible to every view.
        incidentManager = new IncidentManager(storage);

        // Analysis engine
        ActivityClassifier classifier = new ActivityClassifier();
        CoreProtectLookup cpLookup = new CoreProtectLookup(cpHook, classifier, getLogger());
        RiskCalculator riskCalculator = new RiskCalculator(configManager);
        IncidentDetector incidentDetector = new IncidentDetector(configManager);
        SpatialAnalyzer spatialAnalyzer = new SpatialAnalyzer();
        TimelineAnalyzer timelineAnalyzer = new TimelineAnalyzer();
        // Every analysis component must exist before this call, and the same timelineAnalyzer
        // instance is handed to TimelineGUI and the command handler as well.
        GriefAnalyzer analyzer = new GriefAnalyzer(
                cpLookup, classifier, riskCalculator, incidentDetector,
                spatialAnalyzer, timelineAnalyzer, configManager, getLogger()
        );

        // Rollback
        CoreProtectRollback cpRollback = new CoreProtectRollback(cpHook, getLogger());
        // The confirmation timeout is read from config once, here, and passed in at construction.
        RollbackConfirmation confirmation = new RollbackConfirmation(configManager.getConfirmationTimeout());
        RollbackPreview rollbackPreview = new RollbackPreview(messageManager);
        RollbackManager rollbackManager = new RollbackManager(
                incidentManager, cpRollback, confirmation, rollbackPreview,
                messageManager, analyzer, this, getLogger()
        );

        // History view
        IncidentHistory incidentHistory = new IncidentHistory(incidentManager, messageManager);

        // GUI
        MainGUI mainGUI = new MainGUI(incidentManager);
        IncidentGUI incidentGUI = new IncidentGUI();
        TimelineGUI timelineGUI = new TimelineGUI(timelineAnalyzer);
        RollbackGUI rollbackGUI = new RollbackGUI();
        GUIListener guiListener = new GUIListener(
                incidentManager, rollbackManager, messageManager,
                mainGUI, incidentGUI, timelineGUI, rollbackGUI
        );

        // Commands
        GriefScanCommand commandHandler = new GriefScanCommand(
                this, cpHook, analyzer, incidentManager, incidentHistory,
                rollbackManager, messageManager, configManager,
                mainGUI, incidentGUI, timelineGUI, timelineAnalyzer
        );
        GriefScanTabCompleter tabCompleter = new GriefScanTabCompleter(incidentManager);

        // getCommand returns null when the command is not declared in plugin.yml. In that case the
        // plugin still enables and the GUI listener is still registered, but /griefscan has no
        // executor.
        PluginCommand cmd = getCommand("griefscan");
        if (cmd != null) {
            cmd.setExecutor(commandHandler);
            cmd.setTabCompleter(tabCompleter);
        } else {
            getLogger().severe("Failed to register /griefscan command. Check plugin.yml.");
        }

        // Events
        getServer().getPluginManager().registerEvents(guiListener, this);

        getLogger().info("ZaltaLin v1.0.0 enabled. CoreProtect integration active.");
    }

    @Override
    public void onDisable() {
        // cpHook is null only if onEnable failed before the hook object was created. Otherwise
        // unhook runs even when hooking itself failed.
        if (cpHook != null) cpHook.unhook();
        getLogger().info("ZaltaLin disabled.");
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public IncidentManager getIncidentManager() {
        return incidentManager;
    }

    public CoreProtectHook getCoreProtectHook() {
        return cpHook;
    }
}
