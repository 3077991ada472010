/*
 * Supplies the French text for the game's spoken and on-screen interface: menus, gesture hints for
 * a screen reader setup, voice and audio settings, announcements, voice chat, the online
 * co-operative lobby, friends and chat, the updater and moderation notices. All of the text is
 * held in a single array of key and text pairs that is handed to BundleFactory.build once, when
 * the class is initialized. The built result is kept in one static field, so code elsewhere
 * reaches this text only through UiStrings.strings, and nothing else in the class holds state or
 * needs to be called first.
 */
package app.strings;

import c.BundleFactory;
import c.StringEntry;
import c.StringEntries;

/**
 * Declared abstract and given no constructor or methods, so its only use is as a holder for the
 * static strings field, which is read as UiStrings.strings without creating an instance.
 */
public abstract class UiStrings {

    /**
     * Built once during class initialization and declared only as Object, so callers see no more
     * specific type and must cast to whatever BundleFactory.build returns. Two entry forms are
     * mixed in one array, with opposite argument order: new StringEntry takes the key first and
     * the text second, while StringEntries.entry takes the text first and the key second, so a new
     * entry must follow the order of the form it uses. Texts carry positional placeholders such as
     * {0} and {1} that the caller fills by position, and the order can differ from reading order:
     * in player_revived {1} names the reviver and comes before {0}. Some keys share identical
     * text, for example value_text, person_status and message_line all use "{0} : {1}".
     */
    public static final Object strings = BundleFactory.build(new StringEntry[] {
            // TalkBack self-check
            new StringEntry("talkback_warning", "TalkBack est activé. Désactive TalkBack pendant que tu joues, sinon les gestes du jeu ne fonctionneront pas."),
            // Navigation frames
            new StringEntry("main_menu_title", "Menu principal."),
            new StringEntry("hint_menu", "Balaie à gauche ou à droite pour te déplacer, touche deux fois pour choisir, balaie vers le bas avec deux doigts pour revenir."),
            new StringEntry("hint_confirm", "Balaie à gauche ou à droite pour choisir, touche deux fois pour confirmer."),
            new StringEntry("hint_adjust", "Balaie à gauche ou à droite pour te déplacer, vers le haut ou le bas pour changer la valeur, et vers le bas avec deux doigts pour revenir."),
            new StringEntry("hint_play", "Moitié inférieure de l'écran : fais glisser pour marcher. Moitié supérieure : mains et objets. Ouvre Comment jouer dans le menu principal pour entendre tous les gestes."),
            new StringEntry("facing_north", "Face au nord"),
            new StringEntry("facing_east", "Face à l'est"),
            new StringEntry("facing_south", "Face au sud"),
            new StringEntry("facing_west", "Face à l'ouest"),
            // Action menu
            new StringEntry("action_menu_title", "Actions."),
            new StringEntry("act_craft", "Assembler les deux pièces que tu as en main"),
            new StringEntry("act_special", "Action spéciale"),
            new StringEntry("act_fill_bottle", "Remplir la bouteille d'eau"),
            new StringEntry("act_aim", "Mode visée"),
            new StringEntry("act_save", "Sauvegarder la partie"),
            // TTS settings
            new StringEntry("tts_settings", "Paramètres de la voix"),
            new StringEntry("tts_rate", "Débit de la voix"),
            new StringEntry("tts_pitch", "Hauteur de la voix"),
            new StringEntry("tts_voice", "Voix"),
            new StringEntry("value_percent", "{0} : {1} pour cent"),
            new StringEntry("tts_voice_value", "Voix {0} sur {1} : {2}"),
            new StringEntry("tts_engine", "Moteur de synthèse vocale"),
            new StringEntry("tts_engine_value", "Moteur de synthèse vocale {0} sur {1} : {2}"),
            new StringEntry("tts_engine_default", "le moteur préféré du téléphone"),
            new StringEntry("tts_voice_default", "Voix par défaut de ton moteur de synthèse vocale"),
            // Volume settings
            new StringEntry("volume_settings", "Paramètres audio"),
            new StringEntry("vol_master", "Volume général"),
            new StringEntry("vol_ambient", "Volume de la musique de fond"),
            new StringEntry("vol_chase", "Volume de la musique de poursuite"),
            new StringEntry("vol_menu", "Volume de la musique du menu"),
            new StringEntry("vol_rear", "Atténuer les sons derrière toi"),
            new StringEntry("value_text", "{0} : {1}"),
            new StringEntry("rear_level_0", "désactivé"),
            new StringEntry("rear_level_1", "léger"),
            new StringEntry("rear_level_2", "moyen"),
            new StringEntry("rear_level_3", "fort"),
            // Announcements
            new StringEntry("announcements", "Annonces"),
            new StringEntry("announcements_new", "Annonces, {0} nouvelles"),
            new StringEntry("announcement_new_prefix", "Nouveau."),
            new StringEntry("announcements_empty", "Aucune annonce pour l'instant."),
            new StringEntry("loading_announcements", "Chargement des annonces..."),
            new StringEntry("announcements_error", "Les annonces n'ont pas pu être chargées. Vérifie ta connexion."),
            new StringEntry("announcement_received", "Annonce : {0}"),
            new StringEntry("online_closed", "Le jeu en ligne est fermé pour maintenance. Réessaie plus tard."),
            new StringEntry("online_closed_message", "Le jeu en ligne est fermé pour maintenance : {0}"),
            new StringEntry("server_restarting", "Le serveur en ligne redémarre, cette partie est donc terminée. Tu pourras rejouer en ligne dans une minute."),
            // Voice chat
            new StringEntry("voice_off_by_server", "Le chat vocal est désactivé sur le serveur pour le moment."),
            new StringEntry("voice_on_by_server", "Le chat vocal est de nouveau activé."),
            // Voice chat settings.
            new StringEntry("voice_settings", "Chat vocal"),
            new StringEntry("voice_mode", "Chat vocal"),
            new StringEntry("voice_mode_ptt", "appuyer pour parler"),
            new StringEntry("voice_mode_open", "micro ouvert : maintiens pour ouvrir, maintiens encore pour fermer"),
            new StringEntry("voice_mode_off", "désactivé"),
            new StringEntry("voice_volume", "Voix des amis"),
            new StringEntry("voice_test", "Test du micro"),
            new StringEntry("voice_test_speak", "Parle après le clic pendant trois secondes. Ensuite tu t'entendras."),
            new StringEntry("voice_hint", "Chat vocal : garde un doigt immobile dans la moitié supérieure pour parler."),
            new StringEntry("voice_hint_lobby", "Chat vocal : garde un doigt immobile n'importe où pour parler au salon."),
            new StringEntry("voice_hint_lobby_open", "Chat vocal : garde un doigt immobile n'importe où pour ouvrir ton micro au salon ; recommence pour le fermer."),
            new StringEntry("voice_hint_open", "Chat vocal : garde un doigt immobile dans la moitié supérieure pour ouvrir ton micro. Il reste ouvert ; recommence pour le fermer."),
            new StringEntry("mic_open", "Micro ouvert. Maintiens encore pour le fermer."),
            new StringEntry("mic_closed", "Micro fermé."),
            new StringEntry("voice_is_off", "Le chat vocal est désactivé. Tu peux l'activer dans Paramètres, Chat vocal."),
            new StringEntry("mic_permission_prompt", "Le chat vocal permet à tes amis de t'entendre, le jeu a donc besoin du micro. "
                + "Touche deux fois et Android te demandera : le bouton du haut l'autorise. "
                + "Balaie vers le bas avec deux doigts pour passer."),
            new StringEntry("mic_allowed", "Micro autorisé."),
            new StringEntry("mic_denied", "Pas de micro : tu entendras quand même tes amis. Pour l'autoriser plus tard, utilise Paramètres, Chat vocal, Test du micro."),
            new StringEntry("mic_not_allowed", "Le micro n'est pas autorisé. Tu peux l'autoriser dans Paramètres, Chat vocal, Test du micro."),
            new StringEntry("mic_failed", "Le micro n'a pas pu démarrer."),
            // Feedback, team announcements.
            new StringEntry("feedback_menu", "Commentaires"),
            new StringEntry("feedback_login_needed", "Connecte-toi pour envoyer des commentaires. Tu peux le faire dans Paramètres, Compte."),
            StringEntries.entry("Ton équipe. Touche deux fois un ami pour le suivre.", "team_list_title"),
            StringEntries.entry("Corps de {0}", "corpse_of"),
            StringEntries.entry("{0} est éliminé.", "teammate_out"),
            StringEntries.entry("(connexion perdue)", "teammate_offline"),
            StringEntries.entry("Aucun ami dans cette partie.", "no_teammates"),
            StringEntries.entry("C'est toi qui conduis.", "you_drive"),
            StringEntries.entry("{0} conduit.", "x_drives"),
            StringEntries.entry("{0} conduit. Seul le conducteur peut démarrer la voiture.", "only_driver_starts"),
            StringEntries.entry("{0}, l'hôte du salon, décide de publier ou non le score de l'équipe.", "host_publishes"),
            StringEntries.entry("L'équipe de {0} s'est échappée en {1}", "coop_board_team"),
            StringEntries.entry("Équipe : {0}", "team_members"),
            StringEntries.entry("La voiture ne partira pas sans tout le monde. Il manque : {0}.", "car_waiting_for"),
            StringEntries.entry("Coopération, {0}", "coop_board"),
            StringEntries.entry("Évasions en solo", "leaderboard_solo"),
            StringEntries.entry("Évasions en équipe", "leaderboard_team"),
            StringEntries.entry("Passage de porte", "doorway"),
            StringEntries.entry("Escalier", "stairway"),
            StringEntries.entry("Échelle", "ladderway"),
            StringEntries.entry("Échappé avec des amis en {0}.", "coop_board_entry"),
            StringEntries.entry("Vous vous échappez ensemble : {0} !", "coop_escaped_together"),
            StringEntries.entry("La voiture est partie sans toi : {0} se sont échappés.", "left_behind"),
            StringEntries.entry("Partie avec {0}, en cours."
                    + " Touchez deux fois pour regarder.", "room_line_watch"),
            StringEntries.entry("Cette partie a déjà 5 spectateurs.", "watchers_full"),
            StringEntries.entry("Vous regardez {0}.", "watching_x"),
            StringEntries.entry("Vous regardez la partie."
                    + " Balayez à gauche ou à droite pour changer de joueur,"
                    + " trois doigts vers le haut pour le chat,"
                    + " deux doigts vers le bas pour quitter.", "spectate_intro"),
            StringEntries.entry("{0} regarde.", "watcher_joined"),
            StringEntries.entry("{0} ne regarde plus.", "watcher_left"),
            StringEntries.entry("Il ne reste personne à regarder.", "spectate_nobody"),
            StringEntries.entry("La partie est terminée.", "spectate_ended"),
            StringEntries.entry("{0} se sont échappés.", "spectate_escaped"),
            StringEntries.entry("{0}, spectateur.", "team_watcher"),
            // Co-operative mode.
            StringEntries.entry("Potion de vitalité", "item_vitality_potion"),
            StringEntries.entry("Un petit flacon qui remet sur pied un ami tombé.", "desc_vitality_potion"),
            StringEntries.entry("{0} est tombé ! Ranime-le avec une potion de vitalité dans les 3 minutes.", "player_fell"),
            StringEntries.entry("Tu es tombé. Un ami peut te ranimer avec une potion de vitalité dans les 3 minutes."
                    + " Tu entends toujours tout et tu peux parler.", "you_fell"),
            StringEntries.entry("Tu es tombé et tu ne peux plus bouger.", "you_are_down"),
            StringEntries.entry("{1} a ranimé {0} !", "player_revived"),
            StringEntries.entry("{0} t'a ranimé ! Tu as encore une chance.", "you_were_revived"),
            StringEntries.entry("{0} est éliminé.", "player_out"),
            StringEntries.entry("Personne ne t'a ranimé à temps. Tu es éliminé de cette partie,"
                    + " mais tu peux continuer à écouter.", "you_are_out"),
            StringEntries.entry("Réanimation de {0}. Reste immobile 3 secondes.", "reviving"),
            StringEntries.entry("La réanimation a été interrompue. Tu as encore la potion.", "revive_interrupted"),
            StringEntries.entry("La réanimation n'a pas marché.", "revive_failed"),
            StringEntries.entry("Il n'y a personne à ranimer ici.", "nobody_to_revive"),
            StringEntries.entry("Quelqu'un d'autre a pris {0} avant toi.", "item_taken_by_other"),
            // Round summary.
            StringEntries.entry("Tout le monde est tombé. Mamie gagne cette manche. Statistiques"
                    + " de la manche :", "round_over"),
            StringEntries.entry("La manche a duré {0}.", "round_time"),
            StringEntries.entry("{0} : attrapé {1} fois, {2} objets pris, {3} amis ranimés.", "round_stat_line"),
            // Gameplay events narrated verbally.
            StringEntries.entry("Mamie poursuit {0} !", "granny_chasing_x"),
            StringEntries.entry("Mamie a attrapé {0}.", "granny_caught_x"),
            StringEntries.entry("{0} a assommé Mamie !", "granny_stunned_by"),
            StringEntries.entry("Rechercher des mises à jour", "game_updates"),
            StringEntries.entry("Personne n'est encore dans ce classement.", "leaderboard_is_empty"),
            StringEntries.entry("Le classement n'a pas pu être chargé. Vérifie ta connexion Internet et réessaie.", "leaderboard_load_failed"),
            // Updater.
            StringEntries.entry("Recherche de mises à jour...", "checking_updates"),
            StringEntries.entry("Tu as la version la plus récente ({0}).", "update_none"),
            StringEntries.entry("Une nouvelle version est prête : {0}, {1} mégaoctets.", "update_available"),
            StringEntries.entry("Cette mise à jour est obligatoire.", "update_required_note"),
            StringEntries.entry("Touche deux fois pour la télécharger et l'installer maintenant."
                    + " Balaie en arrière pour plus tard.", "update_download_now"),
            StringEntries.entry("Plus tard, alors. Tu peux mettre à jour quand tu veux"
                    + " dans Paramètres, Rechercher des mises à jour.", "update_later"),
            StringEntries.entry("Téléchargement de la mise à jour."
                    + " Tu peux continuer à jouer ; je te dirai comment ça se passe.", "update_downloading"),
            StringEntries.entry("Mise à jour : {0} pour cent.", "update_progress"),
            StringEntries.entry("Téléchargement terminé. Vérification du fichier.", "update_verifying"),
            StringEntries.entry("Android doit autoriser ce jeu à installer ses mises à jour."
                    + " Active cet interrupteur, puis reviens au jeu.", "update_need_permission"),
            StringEntries.entry("Android demande maintenant s'il faut installer la mise à jour."
                    + " Avec TalkBack, choisis Mettre à jour ou Installer."
                    + " Le jeu va se fermer et s'ouvrir dans sa nouvelle version.", "update_confirm"),
            StringEntries.entry("Touche deux fois pour la télécharger et l'installer maintenant. "
                    + "Cette mise à jour est obligatoire : on ne peut pas jouer sans elle.", "update_download_required"),
            StringEntries.entry("Cette mise à jour est obligatoire. "
                    + "Touche deux fois pour l'installer ; on ne peut pas jouer sans elle.", "update_required_no_skip"),
            StringEntries.entry("Téléchargement de la mise à jour obligatoire."
                    + " Patiente un peu ; je te dirai comment ça se passe.", "update_downloading_required"),
            StringEntries.entry("Une nouvelle version du jeu est prête : {0}."
                    + " Installe-la dans Paramètres, Rechercher des mises à jour.", "update_available_notice"),
            StringEntries.entry("Le micro n'a enregistré que du silence. Vérifie que rien ne le couvre et refais le test.", "mic_test_silent"),
            StringEntries.entry("La mise à jour est déjà en cours de téléchargement.", "update_in_progress"),
            StringEntries.entry("Pour jouer en ligne, il te faut d'abord la nouvelle version.", "update_needed_online"),
            StringEntries.entry("La mise à jour n'a pas pu être téléchargée. Vérifie la"
                    + " connexion Internet et réessaie dans Paramètres, Rechercher des mises à jour.", "update_failed_network"),
            StringEntries.entry("Le fichier téléchargé était endommagé, il n'a donc pas"
                    + " été installé. Réessaie dans Paramètres, Rechercher des mises à jour.", "update_failed_damaged"),
            StringEntries.entry("Le fichier téléchargé n'est pas une vraie mise à jour"
                    + " de ce jeu, il n'a donc pas été installé.", "update_failed_foreign"),
            StringEntries.entry("Il n'y a pas assez d'espace libre sur le téléphone pour la mise à jour.", "update_failed_space"),
            StringEntries.entry("Android n'a pas installé la mise à jour.", "update_failed_install"),
            StringEntries.entry("La version téléchargée n'est pas plus récente que celle-ci.", "update_failed_older"),
            // Replies to the player's feedback.
            StringEntries.entry("Nouveau message de l'équipe du jeu : {0}."
                    + " Lis-le dans Paramètres, Commentaires.", "admin_message_received"),
            // Co-operative mode: lobby and leaderboard.
            StringEntries.entry("Tu te réveilles dans la Chambre Sombre. Chances restantes : {0}.", "coop_woke_up"),
            StringEntries.entry("La partie commence. Trouvez la sortie ensemble. Mamie est dans la maison.", "coop_started_full"),
            StringEntries.entry("Jouer en ligne avec des amis", "play_online"),
            StringEntries.entry("Jeu en ligne. Crée un salon ou rejoins-en un.", "online_title"),
            StringEntries.entry("Créer un salon", "create_room"),
            StringEntries.entry("Aucun salon pour l'instant. Crées-en un et tes amis le verront.", "no_rooms"),
            StringEntries.entry("Partie avec {0}, {1} joueurs sur {2}."
                    + " Touche deux fois pour rejoindre.", "room_line"),
            StringEntries.entry("Partie avec {0}, en cours.", "room_line_playing"),
            StringEntries.entry("Ton salon.", "room_title"),
            StringEntries.entry("Joueurs : {0}", "room_players"),
            StringEntries.entry("Difficulté : {0}. Touche deux fois pour changer.", "room_difficulty"),
            StringEntries.entry("Lancer la partie", "start_game"),
            StringEntries.entry("Quitter le salon", "leave_room"),
            StringEntries.entry("En attente que {0} lance la partie.", "waiting_for_host"),
            StringEntries.entry("Tu es maintenant l'hôte.", "you_are_host"),
            StringEntries.entry("Ce salon est plein.", "room_full"),
            StringEntries.entry("Le serveur de jeu est plein en ce moment. Réessaie dans quelques"
                    + " minutes, ou rejoins le salon d'un ami.", "server_full"),
            StringEntries.entry("Cette partie a déjà commencé.", "room_in_progress"),
            StringEntries.entry("Ce salon n'existe plus.", "room_gone"),
            StringEntries.entry("Il faut au moins un joueur de plus pour commencer.", "need_players"),
            StringEntries.entry("Mets à jour le jeu pour jouer en ligne.", "update_needed"),
            StringEntries.entry("Connexion...", "connecting"),
            StringEntries.entry("La connexion au jeu en ligne a été perdue.", "connection_lost"),
            StringEntries.entry("Connexion perdue. Tentative de reconnexion...", "connection_lost_retrying"),
            StringEntries.entry("{0} a quitté la partie.", "player_left"),
            StringEntries.entry("{0} a perdu la connexion.", "player_lost_connection"),
            StringEntries.entry("{0} est de retour.", "player_back"),
            StringEntries.entry("La partie commence. Pour l'instant vous explorez la maison"
                    + " ensemble, sans Mamie.", "coop_started"),
            StringEntries.entry("Avec toi : {0}.", "coop_with"),
            StringEntries.entry("Chargement du classement...", "loading_leaderboard"),
            StringEntries.entry("Ton rang : {0}", "your_rank"),
            StringEntries.entry("Tu n'es pas encore dans ce classement.", "not_ranked"),
            StringEntries.entry("Pas d'Internet. Ton résultat est enregistré sur le"
                    + " téléphone et sera envoyé tout seul.", "result_saved_offline"),
            StringEntries.entry("Ton résultat a été reçu et apparaîtra après vérification.", "leaderboard_review"),
            // Feedback replies.
            StringEntries.entry("nouvelle réponse", "feedback_unread_mark"),
            StringEntries.entry("lu", "feedback_read_mark"),
            StringEntries.entry("Toi", "feedback_from_you"),
            StringEntries.entry("Admin", "feedback_from_admin"),
            // What's-new screen.
            StringEntries.entry("Nouveautés de la version {0}", "whats_new"),
            // Feedback sending.
            StringEntries.entry("Envoi...", "sending"),
            StringEntries.entry("Envoyer", "send_button"),
            // Account options, logged-out screen.
            StringEntries.entry("Compte", "account_settings"),
            StringEntries.entry("Se déconnecter", "logout"),
            StringEntries.entry("Connecté en tant que {0}", "logged_in_as"),
            StringEntries.entry("Tu es déconnecté.", "logged_out"),
            StringEntries.entry("Active TalkBack pour saisir tes informations. L'écran du compte s'ouvre.", "talkback_for_typing"),
            StringEntries.entry("Désactive TalkBack pour jouer.", "talkback_off_to_play"),
            // Auth verification screen.
            StringEntries.entry("Vérification de l'adresse e-mail", "verify_title"),
            StringEntries.entry("Vérifier", "verify_button"),
            StringEntries.entry("Renvoyer le code", "resend_code"),
            StringEntries.entry("Mot de passe oublié ?", "forgot_password"),
            StringEntries.entry("Retour", "back_button"),
            StringEntries.entry("Un code à 6 chiffres a été envoyé à {0}. Vérifie tes e-mails, y compris le dossier des spams.", "code_sent_to"),
            StringEntries.entry("Impossible de se connecter au serveur. Vérifie ta connexion Internet.", "error_no_connection"),
            StringEntries.entry("Un code vient d'être envoyé. Attends une minute avant d'en redemander un.", "error_wait_resend"),
            StringEntries.entry("Trop de tentatives. Attends un peu et réessaie.", "error_too_many"),
            // Vibration settings.
            StringEntries.entry("Vibration", "vol_vibration"),
            StringEntries.entry("désactivée", "vibration_level_0"),
            StringEntries.entry("légère", "vibration_level_1"),
            StringEntries.entry("normale", "vibration_level_2"),
            StringEntries.entry("forte", "vibration_level_3"),
            // Gesture hints.
            StringEntries.entry("Mode visée. Moitié inférieure : fais glisser pour marcher comme"
                    + " d'habitude. Moitié supérieure : balaie dans une direction pour viser, touche deux fois pour tirer,"
                    + " touche deux fois avec deux doigts pour recharger, touche pour savoir où est Mamie,"
                    + " balaie vers le bas avec deux doigts pour quitter.", "hint_sniper"),
            StringEntries.entry("Mode planche. Balaie dans une direction pour viser,"
                    + " touche deux fois pour poser la planche, balaie vers le bas avec deux doigts pour quitter.", "hint_planking"),
            StringEntries.entry("Balaie vers le haut ou le bas pour choisir un chiffre,"
                    + " touche deux fois pour le saisir, balaie à gauche pour effacer,"
                    + " touche deux fois avec deux doigts pour valider le code,"
                    + " balaie vers le bas avec deux doigts pour annuler.", "hint_number_entry"),
            StringEntries.entry("Balaie à gauche ou à droite pour passer d'une pièce à l'autre,"
                    + " touche deux fois pour installer, balaie vers le bas avec deux doigts pour fermer le capot.", "hint_repairing"),
            StringEntries.entry("Tu es dans la voiture. Touche deux fois pour mettre la clé,"
                    + " touche deux fois avec deux doigts pour démarrer le moteur, balaie vers le bas pour retirer la clé,"
                    + " touche avec deux doigts pour la radio, balaie à gauche ou à droite pour changer de station,"
                    + " balaie vers le haut pour le carburant, balaie vers le bas avec deux doigts pour sortir.", "hint_driving"),
            StringEntries.entry("Le moteur tourne. Touche pour faire monter le régime,"
                    + " puis balaie vers le haut pour démarrer.", "hint_escape_driving"),
            StringEntries.entry("Touche deux fois pour continuer.", "press_enter_to_continue"),
            // Screen titles and tool instructions.
            StringEntries.entry("Succès. Touche deux fois pour les détails,"
                    + " balaie vers le bas avec deux doigts pour sortir.", "achievements_title"),
            StringEntries.entry("Salle de test des sons. Touche deux fois pour jouer un son,"
                    + " balaie vers le bas avec deux doigts pour sortir.", "sound_test_title"),
            StringEntries.entry("Touche plusieurs fois pour frapper."
                    + " Balaie vers le bas avec deux doigts pour arrêter.", "hammering_instructions"),
            StringEntries.entry("Balaie à gauche et à droite chacun son tour pour scier."
                    + " Balaie vers le bas avec deux doigts pour arrêter.", "sawing_instructions"),
            StringEntries.entry("Balaie dans cet ordre pour dévisser : droite, bas, gauche, haut."
                    + " Balaie vers le bas avec deux doigts pour arrêter.", "unscrewing_instructions"),
            // Explore mode.
            StringEntries.entry("Bienvenue dans le mode exploration. Mamie est désactivée."
                    + " Déplace-toi librement, balaie vers le haut dans la moitié supérieure pour trouver des objets,"
                    + " et balaie vers le bas avec deux doigts dans la moitié supérieure pour revenir au menu principal.", "explore_mode_welcome"),
            // First-game prompt.
            StringEntries.entry("Comme c'est ta première partie, veux-tu d'abord entendre"
                    + " les commandes par gestes ?", "intro_prompt"),
            // How To Play pages.
            StringEntries.entry("Comment jouer. Balaie à gauche ou à droite pour passer d'une ligne"
                    + " à l'autre, et vers le bas avec deux doigts pour revenir.", "htp_1"),
            StringEntries.entry("Utilise un casque. Le jeu utilise un son en 3D."
                    + " Désactive TalkBack pendant que tu joues.", "htp_2"),
            StringEntries.entry("Pendant la partie, l'écran est partagé en une moitié supérieure et une moitié inférieure.", "htp_3"),
            StringEntries.entry("Moitié inférieure. Fais glisser un doigt et garde-le appuyé pour marcher : vers le haut"
                    + " pour avancer, vers le bas pour reculer, à gauche et à droite pour te déplacer de côté.", "htp_4"),
            StringEntries.entry("Fais glisser avec deux doigts pour courir. Courir consomme de l'endurance.", "htp_5"),
            StringEntries.entry("Dans les escaliers, fais glisser trois doigts vers le haut"
                    + " ou le bas et garde-les appuyés pour monter ou descendre.", "htp_6"),
            StringEntries.entry("Balaie rapidement à gauche ou à droite avec trois doigts"
                    + " pour tourner de quatre-vingt-dix degrés.", "htp_7"),
            StringEntries.entry("Balaie rapidement vers le bas avec trois doigts pour te cacher"
                    + " ou sortir de ta cachette. Balaie rapidement vers le haut avec trois doigts pour vérifier ton endurance.", "htp_8"),
            StringEntries.entry("Touche une fois avec un doigt pour entendre où est Mamie."
                    + " Touche deux fois avec un doigt pour utiliser l'objet le plus proche."
                    + " Avec la bonne clé en main, le premier double toucher déverrouille et le second ouvre.", "htp_9"),
            StringEntries.entry("Touche avec deux doigts pour entendre l'objet le plus proche"
                    + " ou la description de la pièce."
                    + " Touche deux fois avec deux doigts pour l'état de l'objet que tu suis.", "htp_10"),
            StringEntries.entry("Moitié supérieure. Balaie à droite ou à gauche avec un doigt pour entendre"
                    + " ce que tu as dans la main droite ou gauche."
                    + " Balaie à droite ou à gauche avec deux doigts pour le lâcher.", "htp_11"),
            StringEntries.entry("Balaie vers le bas avec un doigt pour ramasser un objet proche."
                    + " Balaie vers le haut avec un doigt pour ouvrir la liste de suivi."
                    + " Balaie vers le haut avec deux doigts pour la liste des pièges.", "htp_12"),
            StringEntries.entry("Touche avec un doigt pour tes coordonnées."
                    + " Touche avec deux doigts pour lire une note que tu tiens.", "htp_13"),
            StringEntries.entry("Touche deux fois avec un doigt pour lever l'arme que tu tiens et passer"
                    + " en mode visée, ou pour commencer à poser une planche."
                    + " Touche deux fois avec deux doigts pour ouvrir le menu des actions :"
                    + " assembler, action spéciale, remplir la bouteille, mode visée et sauvegarder.", "htp_14"),
            StringEntries.entry("Balaie vers le bas avec deux doigts dans la moitié supérieure"
                    + " pour faire une pause et revenir au menu principal.", "htp_15"),
            StringEntries.entry("Dans les listes et les menus, tout l'écran forme une seule zone :"
                    + " balaie à gauche ou à droite pour te déplacer, touche deux fois pour choisir,"
                    + " balaie vers le bas avec deux doigts pour fermer.", "htp_16"),
            StringEntries.entry("En mode visée, l'écran reste partagé : tu peux continuer à marcher"
                    + " avec la moitié inférieure. Dans la moitié supérieure : balaie dans une direction pour viser,"
                    + " touche deux fois pour tirer, touche deux fois avec deux doigts pour recharger,"
                    + " balaie vers le bas avec deux doigts pour quitter le mode visée. Le mode planche utilise tout l'écran :"
                    + " balaie pour viser, touche deux fois pour poser.", "htp_17"),
            // Rooms list.
            StringEntries.entry("Rejoindre un salon de jeu. Salons : {0}", "join_room"),
            StringEntries.entry("Salons de jeu.", "room_list_title"),
            // Friends
            StringEntries.entry("Amis", "friends"),
            StringEntries.entry("Amis. Nouvelles demandes : {0}", "friends_new"),
            StringEntries.entry("Chat et messages", "chat_messages"),
            // In-game options menu and host controls.
            StringEntries.entry("Options de la partie", "game_options"),
            StringEntries.entry("Options de la partie.", "game_options_title"),
            StringEntries.entry("Gérer les joueurs", "manage_players"),
            StringEntries.entry("{0} a rejoint le salon.", "player_joined_room"),
            StringEntries.entry("{0} a quitté le salon.", "player_left_room"),
            StringEntries.entry("{0} vient de se connecter.", "player_connected"),
            StringEntries.entry("{0} a quitté le serveur.", "player_disconnected"),
            StringEntries.entry("Le chat vocal ne fonctionne que pendant la partie, pas dans le salon.", "voice_in_game_only"),
            StringEntries.entry("Gérer les joueurs.", "manage_players_title"),
            StringEntries.entry("Joueurs bannis : {0}", "banned_players"),
            StringEntries.entry("Joueurs bannis. Touche deux fois un joueur pour lever son bannissement.", "banned_players_title"),
            StringEntries.entry("Exclure du salon", "kick_player"),
            StringEntries.entry("Bannir de mes salons", "ban_player"),
            StringEntries.entry("Tu n'as banni personne.", "no_banned_players"),
            StringEntries.entry("Lever le bannissement de {0} ? Cette personne verra de nouveau tes salons.", "confirm_unban"),
            StringEntries.entry("{0} peut de nouveau rejoindre tes salons.", "unbanned"),
            StringEntries.entry("L'hôte, {0}, t'a exclu du salon.", "you_were_kicked"),
            StringEntries.entry("L'hôte, {0}, t'a banni de ses salons.", "you_were_banned"),
            StringEntries.entry("Tu as exclu {0} du salon.", "you_kicked_x"),
            StringEntries.entry("Tu as banni {0} de tes salons.", "you_banned_x"),
            StringEntries.entry("L'hôte, {0}, a exclu {1} du salon.", "x_kicked_y"),
            StringEntries.entry("L'hôte, {0}, a banni {1} du salon.", "x_banned_y"),
            StringEntries.entry("Tu ne peux pas rejoindre ce salon.", "cannot_join_room"),
            StringEntries.entry("Ce joueur n'est plus dans le salon.", "player_not_in_room"),
            StringEntries.entry("Seul l'hôte peut faire cela.", "only_host"),
            StringEntries.entry("Chargement de tes amis...", "loading_friends"),
            StringEntries.entry("Amis.", "friends_title"),
            StringEntries.entry("Ajouter un nouvel ami", "add_friend"),
            StringEntries.entry("Joueurs en ligne maintenant. Touche deux fois un joueur"
                    + " pour lui envoyer une demande d'ami.", "add_friend_title"),
            StringEntries.entry("Demandes d'ami : {0}", "friend_requests"),
            StringEntries.entry("Demandes d'ami.", "friend_requests_title"),
            StringEntries.entry("Tous mes amis : {0}", "all_friends"),
            StringEntries.entry("Mes amis.", "all_friends_title"),
            StringEntries.entry("dans les menus", "status_menu"),
            StringEntries.entry("dans un salon", "status_room"),
            StringEntries.entry("en partie", "status_playing"),
            StringEntries.entry("hors ligne", "status_offline"),
            StringEntries.entry("Android", "platform_android"),
            StringEntries.entry("Windows", "platform_windows"),
            StringEntries.entry("{0} : {1}", "person_status"),
            StringEntries.entry("Personne d'autre n'est en ligne pour le moment.", "nobody_online"),
            StringEntries.entry("Déjà ton ami", "already_your_friend"),
            StringEntries.entry("Demande envoyée", "request_already_sent"),
            StringEntries.entry("Envoyer une demande d'ami", "send_friend_request"),
            StringEntries.entry("Demande d'ami envoyée à {0}.", "friend_request_sent"),
            StringEntries.entry("{0} et toi êtes maintenant amis.", "now_friends"),
            StringEntries.entry("Vous êtes déjà amis.", "already_friends"),
            StringEntries.entry("Tu as déjà envoyé une demande à ce joueur.", "already_requested"),
            StringEntries.entry("Tu n'es plus ami avec ce joueur.", "not_friends_any_more"),
            StringEntries.entry("Ce joueur ou cette demande n'existe plus.", "friend_not_found"),
            StringEntries.entry("Aucune demande d'ami.", "no_friend_requests"),
            StringEntries.entry("{0} veut devenir ton ami", "request_from"),
            StringEntries.entry("Demande envoyée à {0}", "request_to"),
            StringEntries.entry("Accepter", "accept_request"),
            StringEntries.entry("Refuser", "decline_request"),
            StringEntries.entry("Annuler la demande", "cancel_request"),
            StringEntries.entry("Demande à {0} annulée.", "request_cancelled"),
            StringEntries.entry("Demande de {0} refusée.", "request_declined"),
            StringEntries.entry("Tu n'as pas encore d'amis. Ajoutes-en un depuis Ajouter un nouvel ami.", "no_friends_yet"),
            StringEntries.entry("Nouveaux messages : {0}", "new_messages"),
            StringEntries.entry("Envoyer un message privé", "send_private_message"),
            StringEntries.entry("Conversation", "conversation"),
            StringEntries.entry("Conversation. Nouveaux messages : {0}", "conversation_new"),
            StringEntries.entry("Conversation avec {0}, la plus récente d'abord.", "conversation_with"),
            StringEntries.entry("Retirer des amis", "remove_friend"),
            StringEntries.entry("{0} n'est plus ton ami.", "friend_removed"),
            StringEntries.entry("Chargement de la conversation...", "loading_conversation"),
            StringEntries.entry("Pas encore de messages.", "no_messages_yet"),
            StringEntries.entry("{0} : {1}", "message_line"),
            StringEntries.entry("Message pour {0}", "message_to"),
            StringEntries.entry("Ton message (jusqu'à 500 caractères)", "prompt_enter_pm"),
            StringEntries.entry("Active TalkBack pour écrire. L'écran du message s'ouvre.", "talkback_for_message"),
            StringEntries.entry("Message envoyé à {0}.", "pm_sent"),
            StringEntries.entry("{0} veut devenir ton ami. Accepte depuis Amis, Demandes d'ami.", "friend_request_received"),
            StringEntries.entry("{0} a accepté ta demande d'ami.", "friend_request_accepted"),
            StringEntries.entry("Message privé de {0} : {1}", "pm_received"),
            // Message filter
            StringEntries.entry("Afficher", "chat_filter"),
            StringEntries.entry("Tout", "chat_filter_all"),
            StringEntries.entry("Messages du chat", "chat_filter_chat"),
            StringEntries.entry("Messages du salon", "chat_filter_room"),
            StringEntries.entry("Messages du serveur", "chat_filter_server"),
            StringEntries.entry("Historique, le plus récent en bas", "chat_history"),
            StringEntries.entry("Rien ici pour l'instant.", "chat_empty"),
            StringEntries.entry("Ton message", "chat_type_here"),
            StringEntries.entry("Fermer", "close_button"),
            StringEntries.entry("Rejoins un salon pour discuter. Le chat va aux joueurs de ton salon.", "chat_join_room_to_type"),
            StringEntries.entry("Active TalkBack pour écrire. Le chat s'ouvre ; la partie continue.", "talkback_for_chat"),
            StringEntries.entry("La partie a commencé.", "log_game_started"),
            // Chat rate limit.
            StringEntries.entry("Trop de messages. Attends quelques secondes.", "chat_too_fast"),
            // Server moderation.
            StringEntries.entry("Tu as été retiré de cette partie : le serveur a vu des"
                    + " mouvements ou des actions impossibles dans le jeu.", "cheat_kicked"),
            StringEntries.entry("Le jeu en ligne et le classement sont fermés à ce compte"
                    + " jusqu'au {0}, pour triche.", "cheat_banned"),
            // Rooted device notice.
            StringEntries.entry("Ce téléphone est rooté. Le jeu en ligne et le classement"
                    + " ne sont pas disponibles sur les téléphones rootés ; tu peux toujours jouer seul.", "root_blocked")
    });
}
