/*
 * Holds a table of image resource names and loads those images on demand from the classpath next
 * to this class, keeping each decoded image in a cache keyed by name. Callers pass one or more of
 * the name constants to getImage. The first name goes through the synchronized loader. When more
 * names follow, each later image is drawn over a fresh copy sized to the first, giving one
 * composite. The getIcon overloads wrap that result in a Swing ImageIcon, either at its own size,
 * at a Format's width and height, or scaled by a factor, and getCyclicImageName picks one name
 * from a series by an index that wraps around. The cache map is the only state the methods share,
 * and only the synchronized loader reads or writes it.
 */
package evrilio.talren.gui.image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Every member is static, so callers use the class only through its constants and static methods;
 * a name constant loads nothing until it reaches getImage or one of the getIcon overloads.
 */
public final class Image
{
	/**
	 * Blank 32 by 32 image with premultiplied alpha: a new BufferedImage starts with every pixel
	 * zero, which for this type is fully transparent, so drawing it paints nothing. The one
	 * instance is shared, so anything drawn into it is seen by every other user.
	 */
	public final static BufferedImage NULL_IMAGE = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB_PRE);
	/**
	 * One-pixel counterpart of NULL_IMAGE; its only pixel starts fully transparent, and it is
	 * shared the same way.
	 */
	public final static BufferedImage MONOPIXEL_NULL_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB_PRE);

	/**
	 * Maps a resource name, exactly as passed to getImageImpl, to its decoded image. It is a plain
	 * HashMap, so every read and write happens inside getImageImpl, which is synchronized and so
	 * locks on Image.class. Nothing removes entries, so each image stays in memory once loaded,
	 * and every caller asking for that name alone gets the same instance.
	 */
	private static final Map<String, BufferedImage> IMAGE_CACHE = new HashMap<String, BufferedImage>();

	/**
	 * Each constant below is a resource name that Class.getResource resolves relative to this
	 * class's package, because no value starts with a slash; a file with that exact name must sit
	 * in the matching package folder on the classpath. Changing a value without renaming the file
	 * makes loading of that name fail.
	 */
	public static final String EVRILIO_LOGO = "evrilio_logo.png";
	public static final String EVRILIO_LOGO_2 = "evrilio_logo_2.png";
	public static final String TALREN_SPLASH_SCREEN = "talren_splash_screen.png";
	public static final String TALREN_ICON = "talren_icon.png";
	public static final String MONOPOST_KEY = "monopost_key.png";
	/**
	 * Plain and SELECTED_ variants are separate files, so switching between them means passing a
	 * different name, and the cache holds each one on its own.
	 */
	public static final String SELECTED_MONOPOST_KEY = "selected_monopost_key.png";
	public static final String NETWORK_KEY = "network_key.png";
	public static final String SELECTED_NETWORK_KEY = "selected_network_key.png";
	public static final String EVALUATION_KEY = "evaluation_key.png";
	public static final String SELECTED_EVALUATION_KEY = "selected_evaluation_key.png";
	public static final String DEMONSTRATION = "demonstration.png";
	public static final String SELECTED_DEMONSTRATION = "selected_demonstration.png";
	public static final String FRENCH_FLAG = "french_flag.png";
	public static final String SELECTED_FRENCH_FLAG = "selected_french_flag.png";
	public static final String ENGLISH_FLAG = "english_flag.png";
	public static final String SELECTED_ENGLISH_FLAG = "selected_english_flag.png";
	public static final String TALREN_ABOUT = "talren_about.png";
	/**
	 * The four sensibility button names cover the disabled and enabled states, each with a hover
	 * variant, as four independent files and cache entries.
	 */
	public static final String SENSIBILITY_BUTTON_DISABLED = "sensibility_button_disabled.png";
	public static final String SENSIBILITY_BUTTON_DISABLED_HOVER = "sensibility_button_disabled_hover.png";
	public static final String SENSIBILITY_BUTTON_ENABLED = "sensibility_button_enabled.png";
	public static final String SENSIBILITY_BUTTON_ENABLED_HOVER = "sensibility_button_enabled_hover.png";
	public static final String LICENSE = "license.png";

	/**
	 * Names from here on can be given to getImage singly or several at once; with several, the
	 * first fixes the output size and the others are painted on top of it at the origin.
	 */
	public static final String CREATE_LAYERED_ICON = "create_layered_icon.png";
	public static final String FADED_CREATE_LAYERED_ICON = "faded_create_layered_icon.png";
	public static final String WIZARD_LAYERED_ICON = "wizard_layered_icon.png";
	public static final String EDIT_ICON = "edit_icon.png";
	public static final String CALCULATE_ICON = "calculate_icon.png";
	public static final String CALCULATE_ALL_SITUATIONS_ICON = "calculate_all_situations_icon.png";
	public static final String CALCULATE_ALL_STAGES_ICON = "calculate_all_stages_icon.png";
	public static final String RESULTS_ICON = "results_icon.png";
	public static final String DUPLICATE_ICON = "duplicate_icon.png";
	public static final String PUSH_UP_ICON = "push_up_icon.png";
	public static final String PUSH_DOWN_ICON = "push_down_icon.png";
	public static final String PROJECT_ICON = "project_icon.png";
	public static final String DATABASE_ICON = "database_icon.png";
	public static final String STAGE1_ICON = "stage1_icon.png";
	/**
	 * Each FADED_ name is a file of its own; nothing in this class derives the faded image from
	 * the plain one.
	 */
	public static final String FADED_STAGE1_ICON = "faded_stage1_icon.png";
	public static final String STAGE2_ICON = "stage2_icon.png";
	public static final String FADED_STAGE2_ICON = "faded_stage2_icon.png";
	public static final String STAGE3_ICON = "stage3_icon.png";
	public static final String FADED_STAGE3_ICON = "faded_stage3_icon.png";
	public static final String STAGE4_ICON = "stage4_icon.png";
	public static final String FADED_STAGE4_ICON = "faded_stage4_icon.png";
	public static final String SITUATION_ICON = "situation_icon.png";
	public static final String FADED_SITUATION_ICON = "faded_situation_icon.png";
	public static final String INFO_MESSAGE_LAYERED_ICON = "info_message_layered_icon.png";
	public static final String WARNING_MESSAGE_LAYERED_ICON = "warning_message_layered_icon.png";
	public static final String TEMPORARY_ERROR_MESSAGE_LAYERED_ICON = "temporary_error_message_layered_icon.png";
	public static final String ERROR_MESSAGE_LAYERED_ICON = "error_message_layered_icon.png";
	public static final String LICENSE_WARNING_ICON = "license_warning_icon.png";

	/**
	 * File-menu names; like every constant here, the value is only a key, and the image is read
	 * from disk the first time something requests it.
	 */
	public static final String FILE_MENU_ICON = "file_menu_icon.png";
	public static final String HELP_MENU_ICON = "help_menu_icon.png";
	public static final String NEW_ICON = "new_icon.png";
	public static final String OPEN_ICON = "open_icon.png";
	public static final String OPEN_EXAMPLE_ICON = "open_example_icon.png";
	public static final String OPEN_RECENT_ICON = "open_recent_icon.png";
	public static final String REVERT_ICON = "revert_icon.png";
	public static final String CLOSE_ICON = "close_icon.png";
	public static final String SAVE_ICON = "save_icon.png";
	public static final String SAVE_AS_ICON = "save_as_icon.png";
	public static final String PRINT_ICON = "print_icon.png";
	public static final String QUIT_ICON = "quit_icon.png";

	/**
	 * The cache key is the full string value, so two constants that held the same value would
	 * share a single cached image.
	 */
	public static final String UNDO_ICON = "undo_icon.png";
	public static final String REDO_ICON = "redo_icon.png";
	public static final String CUT_ICON = "cut_icon.png";
	public static final String COPY_ICON = "copy_icon.png";
	public static final String PASTE_ICON = "paste_icon.png";
	public static final String VIEW_HISTORY_ICON = "view_history_icon.png";

	/**
	 * ZOOM_IN_ICON and ZOOM_IN_ICON_2, like the zoom-out pair, name different files and are cached
	 * separately.
	 */
	public static final String ZOOM_IN_ICON = "zoom_in_icon.png";
	public static final String ZOOM_IN_ICON_2 = "zoom_in_icon_2.png";
	public static final String ZOOM_OUT_ICON = "zoom_out_icon.png";
	public static final String ZOOM_OUT_ICON_2 = "zoom_out_icon_2.png";
	public static final String ZOOM_INIT_ICON = "zoom_init_icon.png";
	public static final String ZOOM_LOCK_ICON = "zoom_lock_icon.png";
	public static final String WINDOW_ZOOM_ICON = "window_zoom_icon.png";
	public static final String ZOOM_TO_SELECTED_PAINTABLE_ICON = "zoom_to_selected_paintable_icon.png";

	public static final String SELECT_ICON = "select_icon.png";
	public static final String SELECT_AND_REMOVE_ICON = "select_and_remove_icon.png";
	public static final String SELECT_RESULT_ICON = "select_result_icon.png";
	public static final String DRAW_ICON = "draw_icon.png";
	public static final String DRAW_GEOMETRY_ICON = "draw_geometry_icon.png";
	public static final String MOVE_ICON = "move_icon.png";
	public static final String MOVE_POINT_ICON = "move_point_icon.png";
	public static final String WHAT_IS_WRONG_ICON = "what_is_wrong_icon.png";
	public static final String GEOMETRY_ICON = "geometry_icon.png";
	public static final String SOIL_LAYERS_ICON = "soil_layers_icon.png";
	public static final String LOADS_ICON = "loads_icon.png";
	public static final String REINFORCEMENTS_ICON = "reinforcements_icon.png";
	public static final String SOIL_LAYER_AFFECTATION_ICON = "soil_layer_affectation_icon.png";

	/**
	 * Activation and deactivation names come in matched pairs per element kind; each half of a
	 * pair is an independent resource.
	 */
	public static final String POLYGON_ACTIVATION_ICON = "polygon_activation_icon.png";
	public static final String POLYGON_DEACTIVATION_ICON = "polygon_deactivation_icon.png";
	public static final String WALL_ACTIVATION_ICON = "wall_activation_icon.png";
	public static final String WALL_DEACTIVATION_ICON = "wall_deactivation_icon.png";
	public static final String REINFORCEMENT_ACTIVATION_ICON = "reinforcement_activation_icon.png";
	public static final String REINFORCEMENT_DEACTIVATION_ICON = "reinforcement_deactivation_icon.png";
	public static final String LOAD_ACTIVATION_ICON = "load_activation_icon.png";
	public static final String LOAD_DEACTIVATION_ICON = "load_deactivation_icon.png";

	public static final String ACTIVATION_ICON = "activation_icon.png";
	public static final String DRAW_ANCHOR_ICON = "draw_anchor_icon.png";
	public static final String DRAW_NAIL_ICON = "draw_nail_icon.png";
	public static final String DRAW_STRIP_ICON = "draw_strip_icon.png";
	public static final String DRAW_STRUT_ICON = "draw_strut_icon.png";
	public static final String DRAW_DISTRIBUTED_LOAD_ICON = "draw_distributed_load_icon.png";
	public static final String DRAW_LINEAR_LOAD_ICON = "draw_linear_load_icon.png";
	/**
	 * The draw and move names below use the same element words, but each value points to its own
	 * file, so replacing one image does not affect its counterpart.
	 */
	public static final String DRAW_MOMENT_ICON = "draw_moment_icon.png";
	public static final String MOVE_ANCHOR_ICON = "move_anchor_icon.png";
	public static final String MOVE_NAIL_ICON = "move_nail_icon.png";
	public static final String MOVE_STRIP_ICON = "move_strip_icon.png";
	public static final String MOVE_STRUT_ICON = "move_strut_icon.png";
	public static final String MOVE_DISTRIBUTED_LOAD_ICON = "move_distributed_load_icon.png";
	public static final String MOVE_LINEAR_LOAD_ICON = "move_linear_load_icon.png";
	public static final String MOVE_MOMENT_ICON = "move_moment_icon.png";
	public static final String RETURN_ICON = "return_icon.png";
	public static final String GO_ICON = "go_icon.png";
	public static final String ADD_ICON = "add_icon.png";
	public static final String DELETE_CROSS_ICON = "delete_cross_icon.png";
	public static final String DELETE_TRASH_ICON = "delete_trash_icon.png";
	public static final String DELETE_TRASHES_ICON = "delete_trashes_icon.png";
	public static final String IMPORT_ICON = "import_icon.png";
	public static final String EXPORT_ICON = "export_icon.png";
	public static final String RESET_ICON = "reset_icon.png";
	public static final String PREVIOUS_PAGE_ICON = "previous_page_icon.png";
	public static final String NEXT_PAGE_ICON = "next_page_icon.png";

	/**
	 * These names end in _icon.png like most in this block, but the constant name is not built
	 * from the value, so each value has to be checked on its own against the file on disk.
	 */
	public static final String DRAW_GROUNDWATER_ICON = "draw_groundwater_icon.png";
	public static final String DRAW_GROUNDWATER_BOTTOM_ICON = "draw_groundwater_bottom_icon.png";
	public static final String DRAW_EXTERNAL_GROUNDWATER_ICON = "draw_external_groundwater_icon.png";
	public static final String MODIFY_IMPOSED_PASSAGE_POINT_ICON = "modify_imposed_passage_point_icon.png";
	public static final String MODIFY_LIMIT_EMERGENCE_ABSCISSA_ICON = "modify_limit_emergence_abscissa_icon.png";
	public static final String DRAW_POLYGONAL_SURFACE_ICON = "draw_polygonal_surface_icon.png";
	public static final String DRAW_EARTH_PRESSURE_RANGE_ICON = "draw_earth_pressure_range_icon.png";
	public static final String DRAW_INTERSTITIAL_PRESSURE_RANGE_ICON = "draw_interstitial_pressure_range_icon.png";
	public static final String MODIFY_MANUAL_SEARCH_AREA_ICON = "modify_manual_search_area_icon.png";
	/**
	 * A long declaration wraps onto the next line only for layout; the value is the single literal
	 * found there.
	 */
	public static final String MODIFY_LEFT_INPUT_INTERVAL_POINT_ICON =
			"modify_left_input_interval_point_icon.png";
	public static final String MODIFY_RIGHT_INPUT_INTERVAL_POINT_ICON =
			"modify_right_input_interval_point_icon.png";
	public static final String MODIFY_LEFT_OUTPUT_INTERVAL_POINT_ICON =
			"modify_left_output_interval_point_icon.png";
	public static final String MODIFY_RIGHT_OUTPUT_INTERVAL_POINT_ICON =
			"modify_right_output_interval_point_icon.png";
	public static final String MODIFY_WALL_REFERENCE_POINT_ICON =
			"modify_wall_reference_point_icon.png";
	/**
	 * The two wall base point names differ only by the digit 1 or 2 in both the constant and the
	 * file name.
	 */
	public static final String MODIFY_WALL_BASE_POINT_1_ICON = "modify_wall_base_point_1_icon.png";
	public static final String MODIFY_WALL_BASE_POINT_2_ICON = "modify_wall_base_point_2_icon.png";

	public static final String ADVANCED_PROPERTIES_ICON = "advanced_properties_icon.png";

	public static final String IMPORT_FROM_CLIPBOARD_ICON = "import_from_clipboard_icon.png";
	public static final String IMPORT_FROM_PLAXIS_ICON = "import_from_plaxis_icon.png";
	public static final String IMPORT_FROM_TEXT_ICON = "import_from_text_icon.png";

	public static final String GRAPHICS_SHOT_ICON = "graphics_shot_icon.png";
	public static final String POINTS_ICON = "points_icon.png";
	public static final String SEGMENTS_ICON = "segments_icon.png";
	public static final String DISTRIBUTED_LOADS_ICON = "distributed_loads_icon.png";
	public static final String LINEAR_LOADS_ICON = "linear_loads_icon.png";
	public static final String MOMENTS_ICON = "moments_icon.png";
	public static final String NAILS_ICON = "nails_icon.png";
	public static final String ANCHORS_ICON = "anchors_icon.png";
	public static final String STRIPS_ICON = "strips_icon.png";
	public static final String STRUTS_ICON = "struts_icon.png";

	public static final String EXPORT_EXCEL_ICON = "export_excel_icon.png";
	public static final String EXPORT_CLIPBOARD_ICON = "export_clipboard_icon.png";
	public static final String EXPORT_KREA_ICON = "export_krea_icon.png";
	/**
	 * EMPTY_ICON is a file on the classpath like any other name, unlike NULL_IMAGE, which is built
	 * in memory and needs no resource.
	 */
	public static final String EMPTY_ICON = "empty_icon.png";
	public static final String BACKGROUND_ICON = "background_icon.png";
	public static final String REVERSE_SLOPE_ICON = "reverse_slope_icon.png";
	public static final String BOUNDARY_WARNING_ICON = "boundary_warning_icon.png";
	public static final String BOUNDARY_ICON = "boundary_icon.png";
	public static final String CREATE_GEOMETRY_ICON = "create_geometry_icon.png";
	public static final String CLEAR_INPUT_ICON = "clear_input_icon.png";

	/**
	 * Grid and print-shot names follow; a missing file under one of these names affects only the
	 * calls that request that name.
	 */
	public static final String GRID_ICON = "grid_icon.png";
	public static final String MODIFY_GRID_ICON = "modify_grid_icon.png";
	public static final String PRINT_SHOT_ICON = "print_shot_icon.png";
	public static final String DELETE_PRINT_SHOT_ICON = "delete_print_shot_icon.png";
	public static final String MODIFY_ENVELOPE_ICON = "modify_envelope_icon.png";
	public static final String SORT_X_ICON = "sort_x_icon.png";
	public static final String SENSIBILITY_DISABLED_ICON = "sensibility_disabled_icon.png";
	public static final String SENSIBILITY_ENABLED_ICON = "sensibility_enabled_icon.png";
	public static final String LINK_ICON = "link_icon.png";
	public static final String FEELING_LUCKY_ICON = "feeling_lucky_icon.png";
	public static final String CREATE_FOLDER_ICON = "create_folder_icon.png";
	/**
	 * Deselected, selected and indeterminate check box images are three separate files; the caller
	 * picks the one that matches the state it shows.
	 */
	public static final String DESELECTED_CHECK_BOX_ICON = "deselected_check_box_icon.png";
	public static final String SELECTED_CHECK_BOX_ICON = "selected_check_box_icon.png";
	public static final String INDETERMINATE_CHECK_BOX_ICON = "indeterminate_check_box_icon.png";
	public static final String POINT_A_MODIFICATION_ICON = "point_a_modification_icon.png";
	public static final String POINT_B_MODIFICATION_ICON = "point_b_modification_icon.png";
	/**
	 * Names containing _layered_ are ordinary single files here; getImage treats every name the
	 * same, whether it is alone or one of several layers.
	 */
	public static final String GROUNDWATER_LAYERED_ICON = "groundwater_layered_icon.png";
	public static final String PRESSURE_GIVEN_LAYERED_ICON = "pressure_given_layered_icon.png";
	public static final String MESH_LAYERED_ICON = "mesh_layered_icon.png";
	public static final String BISHOP_LAYERED_ICON = "bishop_layered_icon.png";
	public static final String FELLENIUS_LAYERED_ICON = "fellenius_layered_icon.png";
	public static final String PERTURBATIONS_LAYERED_ICON = "perturbations_layered_icon.png";
	public static final String YIELD_DESIGN_LAYERED_ICON = "yield_design_layered_icon.png";
	public static final String VARIABILITY_LAYERED_ICON = "variability_layered_icon.png";
	public static final String XT_LAYERED_ICON = "xt_layered_icon.png";
	public static final String XQ_LAYERED_ICON = "xq_layered_icon.png";
	public static final String PA_LAYERED_ICON = "pa_layered_icon.png";
	public static final String PB_LAYERED_ICON = "pb_layered_icon.png";
	public static final String WALL_EXTERNAL_LAYERED_ICON = "wall_external_layered_icon.png";
	public static final String WALL_INTERNAL_LAYERED_ICON = "wall_internal_layered_icon.png";
	public static final String EARTH_PRESSURE_WIZARD_LAYERED_ICON =
			"earth_pressure_wizard_layered_icon.png";
	public static final String TO_FAMILY_ICON = "to_family_icon.png";
	public static final String GENERAL_IMPORT_ICON = "general_import_icon.png";
	public static final String SAME_DIRECTORY_ICON = "same_directory_icon.png";
	public static final String LOAD_RESULT_ICON = "load_result_icon.png";
	public static final String SELECT_MESH_NODE_ICON = "select_mesh_node_icon.png";
	public static final String GENERAL_RECAP_ICON = "general_recap_icon.png";
	/**
	 * Not every value follows the _icon.png pattern: ASSISTANT_STABILITE_INTERNE_ICON,
	 * ASSISTANT_MUR_ICON and MUR_ICON name files without that suffix, so the constant name is no
	 * guide to the file name.
	 */
	public static final String ASSISTANT_STABILITE_INTERNE_ICON =
			"assistant_stabilite_interne.png";
	public static final String SEISMICITY_ICON = "seismicity_icon.png";
	public static final String ASSISTANT_MUR_ICON = "assistant_mur.png";
	public static final String MUR_ICON = "mur.png";
	public static final String OK_ICON = "ok_icon.png";

	/**
	 * Special icons are loaded the same way as the rest; any of them can also serve as a later
	 * layer over another image in a multi-name getImage call.
	 */
	public static final String QUESTION_MARK_SPECIAL_ICON = "question_mark_special_icon.png";

	public static final String VARIABILITY_USED_SPECIAL_ICON = "variability_used_special_icon.png";
	public static final String CONSTANT_VALUE_SPECIAL_ICON = "constant_value_special_icon.png";
	public static final String VARIABLE_VALUE_SPECIAL_ICON = "variable_value_special_icon.png";
	public static final String VALUE_WITH_EXCEPTIONS_LAYERED_SPECIAL_ICON =
			"value_with_exceptions_layered_special_icon.png";

	/**
	 * Mini icon names are separate files, not scaled-down copies; to shrink an existing icon
	 * instead, callers can use the getIcon overloads that take a Format or a scale factor.
	 */
	public static final String PROJECT_MINI_ICON = "project_mini_icon.png";
	public static final String DISTRIBUTED_LOAD_MINI_ICON = "distributed_load_mini_icon.png";
	public static final String LINEAR_LOAD_MINI_ICON = "linear_load_mini_icon.png";
	public static final String MOMENT_MINI_ICON = "moment_mini_icon.png";
	public static final String NAIL_MINI_ICON = "nail_mini_icon.png";
	public static final String ANCHOR_MINI_ICON = "anchor_mini_icon.png";
	public static final String STRIP_MINI_ICON = "strip_mini_icon.png";
	public static final String STRUT_MINI_ICON = "strut_mini_icon.png";
	public static final String STAGE_MINI_ICON = "stage_mini_icon.png";
	public static final String SITUATION_MINI_ICON = "situation_mini_icon.png";

	/**
	 * Cursor names are ordinary image resources; this class only loads them as images and builds
	 * no cursor objects from them.
	 */
	public static final String CROSSHAIR_CURSOR = "crosshair_cursor.png";
	public static final String DRAW_CURSOR = "draw_cursor.png";
	public static final String MOVE_CURSOR = "move_cursor.png";
	public static final String SELECT_CURSOR = "select_cursor.png";

	public static final String POINT_LAYERED_CURSOR = "point_layered_cursor.png";
	public static final String POINT_CURSOR = "point_cursor.png";
	public static final String POINTS_LAYERED_CURSOR = "points_layered_cursor.png";
	public static final String SEGMENT_LAYERED_CURSOR = "segment_layered_cursor.png";
	public static final String SEGMENTS_LAYERED_CURSOR = "segments_layered_cursor.png";
	public static final String POLYGON_LAYERED_CURSOR = "polygon_layered_cursor.png";
	/**
	 * The anchor, nail, strip, strut, load and moment cursor families each have a base, a move and
	 * a plural form, with tail, middle or head variants where listed; each form is its own file.
	 */
	public static final String ANCHOR_LAYERED_CURSOR = "anchor_layered_cursor.png";
	public static final String ANCHOR_MOVE_LAYERED_CURSOR = "anchor_move_layered_cursor.png";
	public static final String ANCHOR_TAIL_MOVE_LAYERED_CURSOR =
			"anchor_tail_move_layered_cursor.png";
	public static final String ANCHOR_MIDDLE_MOVE_LAYERED_CURSOR =
			"anchor_middle_move_layered_cursor.png";
	public static final String ANCHORS_LAYERED_CURSOR = "anchors_layered_cursor.png";
	public static final String NAIL_LAYERED_CURSOR = "nail_layered_cursor.png";
	public static final String NAIL_MOVE_LAYERED_CURSOR = "nail_move_layered_cursor.png";
	public static final String NAIL_TAIL_MOVE_LAYERED_CURSOR =
			"nail_tail_move_layered_cursor.png";
	public static final String NAILS_LAYERED_CURSOR = "nails_layered_cursor.png";
	public static final String STRIP_LAYERED_CURSOR = "strip_layered_cursor.png";
	public static final String STRIP_MOVE_LAYERED_CURSOR = "strip_move_layered_cursor.png";
	public static final String STRIP_TAIL_MOVE_LAYERED_CURSOR =
			"strip_tail_move_layered_cursor.png";
	public static final String STRIPS_LAYERED_CURSOR = "strips_layered_cursor.png";
	public static final String STRUT_LAYERED_CURSOR = "strut_layered_cursor.png";
	public static final String STRUT_MOVE_LAYERED_CURSOR = "strut_move_layered_cursor.png";
	public static final String STRUT_TAIL_MOVE_LAYERED_CURSOR =
			"strut_tail_move_layered_cursor.png";
	public static final String STRUTS_LAYERED_CURSOR = "struts_layered_cursor.png";
	/**
	 * Distributed loads have four separate head and tail move cursors, left and right, where the
	 * other element kinds have at most two move variants.
	 */
	public static final String DISTRIBUTED_LOAD_LAYERED_CURSOR = "distributed_load_layered_cursor.png";
	public static final String DISTRIBUTED_LOAD_MOVE_LAYERED_CURSOR =
			"distributed_load_move_layered_cursor.png";
	public static final String DISTRIBUTED_LOAD_LEFT_HEAD_MOVE_LAYERED_CURSOR =
			"distributed_load_left_head_move_layered_cursor.png";
	public static final String DISTRIBUTED_LOAD_RIGHT_HEAD_MOVE_LAYERED_CURSOR =
			"distributed_load_right_head_move_layered_cursor.png";
	public static final String DISTRIBUTED_LOAD_LEFT_TAIL_MOVE_LAYERED_CURSOR =
			"distributed_load_left_tail_move_layered_cursor.png";
	public static final String DISTRIBUTED_LOAD_RIGHT_TAIL_MOVE_LAYERED_CURSOR =
			"distributed_load_right_tail_move_layered_cursor.png";
	public static final String DISTRIBUTED_LOADS_LAYERED_CURSOR = "distributed_loads_layered_cursor.png";
	public static final String LINEAR_LOAD_LAYERED_CURSOR = "linear_load_layered_cursor.png";
	public static final String LINEAR_LOAD_MOVE_LAYERED_CURSOR = "linear_load_move_layered_cursor.png";
	public static final String LINEAR_LOAD_TAIL_MOVE_LAYERED_CURSOR = "linear_load_tail_move_layered_cursor.png";
	public static final String LINEAR_LOADS_LAYERED_CURSOR = "linear_loads_layered_cursor.png";
	public static final String MOMENT_LAYERED_CURSOR = "moment_layered_cursor.png";
	public static final String MOMENT_MOVE_LAYERED_CURSOR = "moment_move_layered_cursor.png";
	public static final String MOMENTS_LAYERED_CURSOR = "moments_layered_cursor.png";
	public static final String WALL_LAYERED_CURSOR = "wall_layered_cursor.png";
	public static final String WALLS_LAYERED_CURSOR = "walls_layered_cursor.png";
	public static final String MULTI_TYPES_LAYERED_CURSOR = "multi_types_layered_cursor.png";

	/**
	 * Zoom, grid and activation cursor names; the horizontal and vertical grid cursors are files
	 * of their own, not rotated copies.
	 */
	public static final String ZOOM_LAYERED_CURSOR = "zoom_layered_cursor.png";
	public static final String GRID_LAYERED_CURSOR = "grid_layered_cursor.png";
	public static final String HORIZONTAL_GRID_LAYERED_CURSOR = "horizontal_grid_layered_cursor.png";
	public static final String VERTICAL_GRID_LAYERED_CURSOR = "vertical_grid_layered_cursor.png";
	public static final String ACTIVATION_LAYERED_CURSOR = "activation_layered_cursor.png";
	public static final String DEACTIVATION_LAYERED_CURSOR = "deactivation_layered_cursor.png";
	public static final String FAILURE_SURFACE_LAYERED_CURSOR =
			"failure_surface_layered_cursor.png";
	public static final String FAILURE_SURFACES_LAYERED_CURSOR =
			"failure_surfaces_layered_cursor.png";
	public static final String GROUNDWATER_POINT_LAYERED_CURSOR =
			"groundwater_point_layered_cursor.png";
	public static final String GROUNDWATER_POINTS_LAYERED_CURSOR =
			"groundwater_points_layered_cursor.png";
	public static final String GROUNDWATER_BOTTOM_POINT_LAYERED_CURSOR =
			"groundwater_bottom_point_layered_cursor.png";
	public static final String GROUNDWATER_BOTTOM_POINTS_LAYERED_CURSOR =
			"groundwater_bottom_points_layered_cursor.png";

	public static final String EXTERNAL_GROUNDWATER_POINT_LAYERED_CURSOR =
			"external_groundwater_point_layered_cursor.png";
	public static final String EXTERNAL_GROUNDWATER_POINTS_LAYERED_CURSOR =
			"external_groundwater_points_layered_cursor.png";

	/**
	 * Each point name is paired with a plural points name for the same surface or range.
	 */
	public static final String POLYGONAL_SURFACE_POINT_LAYERED_CURSOR =
			"polygonal_surface_point_layered_cursor.png";
	public static final String POLYGONAL_SURFACE_POINTS_LAYERED_CURSOR =
			"polygonal_surface_points_layered_cursor.png";
	public static final String EARTH_PRESSURE_RANGE_POINT_LAYERED_CURSOR =
			"earth_pressure_range_point_layered_cursor.png";
	public static final String EARTH_PRESSURE_RANGE_POINTS_LAYERED_CURSOR =
			"earth_pressure_range_points_layered_cursor.png";
	public static final String INTERSTITIAL_PRESSURE_RANGE_POINT_LAYERED_CURSOR =
			"interstitial_pressure_range_point_layered_cursor.png";
	public static final String INTERSTITIAL_PRESSURE_RANGE_POINTS_LAYERED_CURSOR =
			"interstitial_pressure_range_points_layered_cursor.png";
	public static final String WINDOW_ZOOM_LAYERED_CURSOR = "window_zoom_layered_cursor.png";
	/**
	 * WAIT1_CURSOR to WAIT21_CURSOR form a 21-name series. If they are passed in order to
	 * getCyclicImageName with a counter, index 20 gives WAIT21_CURSOR and index 21 wraps back to
	 * WAIT1_CURSOR.
	 */
	public static final String WAIT1_CURSOR = "wait1_cursor.png";
	public static final String WAIT2_CURSOR = "wait2_cursor.png";
	public static final String WAIT3_CURSOR = "wait3_cursor.png";
	public static final String WAIT4_CURSOR = "wait4_cursor.png";
	public static final String WAIT5_CURSOR = "wait5_cursor.png";
	public static final String WAIT6_CURSOR = "wait6_cursor.png";
	public static final String WAIT7_CURSOR = "wait7_cursor.png";
	public static final String WAIT8_CURSOR = "wait8_cursor.png";
	public static final String WAIT9_CURSOR = "wait9_cursor.png";
	public static final String WAIT10_CURSOR = "wait10_cursor.png";
	public static final String WAIT11_CURSOR = "wait11_cursor.png";
	public static final String WAIT12_CURSOR = "wait12_cursor.png";
	public static final String WAIT13_CURSOR = "wait13_cursor.png";
	public static final String WAIT14_CURSOR = "wait14_cursor.png";
	public static final String WAIT15_CURSOR = "wait15_cursor.png";
	public static final String WAIT16_CURSOR = "wait16_cursor.png";
	public static final String WAIT17_CURSOR = "wait17_cursor.png";
	public static final String WAIT18_CURSOR = "wait18_cursor.png";
	public static final String WAIT19_CURSOR = "wait19_cursor.png";
	public static final String WAIT20_CURSOR = "wait20_cursor.png";
	public static final String WAIT21_CURSOR = "wait21_cursor.png";
	public static final String EMPTY_CURSOR = "empty_cursor.png";

	/**
	 * UNIT0_CURSOR to UNIT9_CURSOR are ten names numbered 0 to 9, so in an array holding them in
	 * order, an index from 0 to 9 picks the name carrying that digit.
	 */
	public static final String UNIT0_CURSOR = "unit0_cursor.png";
	public static final String UNIT1_CURSOR = "unit1_cursor.png";
	public static final String UNIT2_CURSOR = "unit2_cursor.png";
	public static final String UNIT3_CURSOR = "unit3_cursor.png";
	public static final String UNIT4_CURSOR = "unit4_cursor.png";
	public static final String UNIT5_CURSOR = "unit5_cursor.png";
	public static final String UNIT6_CURSOR = "unit6_cursor.png";
	public static final String UNIT7_CURSOR = "unit7_cursor.png";
	public static final String UNIT8_CURSOR = "unit8_cursor.png";
	public static final String UNIT9_CURSOR = "unit9_cursor.png";

	/**
	 * TEN0_CURSOR to TEN9_CURSOR follow the same 0 to 9 numbering as the UNIT series and can be
	 * indexed the same way.
	 */
	public static final String TEN0_CURSOR = "ten0_cursor.png";
	public static final String TEN1_CURSOR = "ten1_cursor.png";
	public static final String TEN2_CURSOR = "ten2_cursor.png";
	public static final String TEN3_CURSOR = "ten3_cursor.png";
	public static final String TEN4_CURSOR = "ten4_cursor.png";
	public static final String TEN5_CURSOR = "ten5_cursor.png";
	public static final String TEN6_CURSOR = "ten6_cursor.png";
	public static final String TEN7_CURSOR = "ten7_cursor.png";
	public static final String TEN8_CURSOR = "ten8_cursor.png";
	public static final String TEN9_CURSOR = "ten9_cursor.png";

	/**
	 * The combined x and horizontal grid names are files of their own; a similar result can also
	 * be built by passing several names to getImage, where the first name sets the size.
	 */
	public static final String X_MIN_LAYERED_CURSOR = "x_min_layered_cursor.png";
	public static final String X_MAX_LAYERED_CURSOR = "x_max_layered_cursor.png";
	public static final String X_MIN_AND_HORIZONTAL_GRID_LAYERED_CURSOR =
			"x_min_and_horizontal_grid_layered_cursor.png";
	public static final String X_MAX_AND_HORIZONTAL_GRID_LAYERED_CURSOR =
			"x_max_and_horizontal_grid_layered_cursor.png";

	/**
	 * Background and mesh node cursor names; the mesh node pair again has a single and a plural
	 * form.
	 */
	public static final String BACKGROUND_LAYERED_CURSOR = "background_layered_cursor.png";

	/**
	 * MESH_NODE_LAYERED_CURSOR and MESH_NODES_LAYERED_CURSOR are separate resources even though
	 * their values differ by one letter.
	 */
	public static final String MESH_NODE_LAYERED_CURSOR = "mesh_node_layered_cursor.png";
	public static final String MESH_NODES_LAYERED_CURSOR = "mesh_nodes_layered_cursor.png";

/* charger une illustration comprise comme les images précédentes */
	public static final String BUTONS_ANGLE_DIFFUSION = "butons_angle_diffusion.jpg";
	/**
	 * The illustration names from here on end in .jpg, apart from the last few .png ones;
	 * ImageIO's built-in readers handle both formats, so they load through the same cache as the
	 * icons.
	 */
	public static final String BUTONS_ANGLE_DIFFUSION_EN = "butons_angle_diffusion_en.jpg";
	/**
	 * Some values contain spaces, accented letters or a plus sign; getResource must match them
	 * character for character against the packaged file names, so the encoding of this source file
	 * and the stored file names have to agree on those characters.
	 */
	public static final String CARACTERISTIQUE_DU_SOL_DESSIN1 = "caractéristique du sol_dessin1.jpg";
	public static final String CARACTERISTIQUE_DU_SOL_DESSIN1_EN = "caractéristique du sol_dessin1_en.jpg";
	public static final String CARACTERISTIQUE_DU_SOL_GRAPH1 = "caractéristique du sol_graph1.jpg";
	public static final String CARACTERISTIQUE_DU_SOL_GRAPH1_EN = "caractéristique du sol_graph1_en.jpg";
	public static final String CARACTERISTIQUE_DU_SOL_GRAPH2 = "caractéristique du sol_graph2.jpg";
	public static final String CARACTERISTIQUE_DU_SOL_GRAPH2_EN = "caractéristique du sol_graph2_en.jpg";
	public static final String CONDITIONS_HYDROLIQUE_MAILLAGE_PRESSIONS =
			"conditions_hydrolique_maillage_pressions.jpg";
	public static final String CONDITIONS_HYDROLIQUE_MAILLAGE_PRESSIONS_EN =
			"conditions_hydrolique_maillage_pressions_en.jpg";
	public static final String CONDITIONS_HYDROLIQUE_NAPPE_EXT = "conditions_hydrolique_nappe_ext.jpg";
	public static final String CONDITIONS_HYDROLIQUE_NAPPE_EXT_EN = "conditions_hydrolique_nappe_ext_en.jpg";
	public static final String CONDITIONS_HYDROLIQUE_PRESSIONS_LONG_SURFACE_RUPTURE1 =
			"conditions_hydrolique_pressions_long_surface_rupture1.jpg";
	public static final String CONDITIONS_HYDROLIQUE_PRESSIONS_LONG_SURFACE_RUPTURE1_EN =
			"conditions_hydrolique_pressions_long_surface_rupture1_en.jpg";
	public static final String CONDITIONS_HYDROLIQUE_TOIT_FOND = "conditions_hydrolique_toit+fond.jpg";
	public static final String CONDITIONS_HYDROLIQUE_TOIT_FOND_EN = "conditions_hydrolique_toit+fond_en.jpg";
	public static final String MODELE_TRANCHES2 = "modéle_tranches2.jpg";
	public static final String MODELE_TRANCHES2_EN = "modéle_tranches2_en.jpg";
	public static final String MODELE_TRANCHES = "modéle_tranches.jpg";
	public static final String MODELE_TRANCHES_EN = "modéle_tranches_en.jpg";
	/**
	 * Each French illustration has an _EN twin that differs only by the _en suffix before the
	 * extension; choosing between them is up to the caller, since nothing here selects one by
	 * language.
	 */
	public static final String RENFORCEMENT_BANDES_EFFORT_TALREN = "renforcement_bandes_effort_talren.jpg";
	public static final String RENFORCEMENT_BANDES_EFFORT_TALREN_EN =
			"renforcement_bandes_effort_talren_en.jpg";
	public static final String RENFORCEMENT_CLOUAGE1 = "renforcement_clouage1.jpg";
	public static final String RENFORCEMENT_CLOUAGE1_EN = "renforcement_clouage1_en.jpg";
	public static final String RENFORCEMENT_CLOUAGE2 = "renforcement_clouage2.jpg";
	public static final String RENFORCEMENT_CLOUAGE2_EN = "renforcement_clouage2_en.jpg";
	public static final String RENFORCEMENT_CLOUAGE3 = "renforcement_clouage3.jpg";
	public static final String RENFORCEMENT_CLOUAGE3_EN = "renforcement_clouage3_en.jpg";
	public static final String RENFORCEMENT_CLOUAGE4 = "renforcement_clouage4.jpg";
	public static final String RENFORCEMENT_CLOUAGE4_EN = "renforcement_clouage4_en.jpg";
	public static final String RENFORCEMENT_CLOUAGE_3SCHEMAS = "renforcement_clouage_3schemas.jpg";
	public static final String RENFORCEMENT_CLOUAGE_3SCHEMAS_EN =
			"renforcement_clouage_3schemas_en.jpg";
	public static final String RENFORCEMENT_CLOUAGE_TRACTIONCAL_CISAILLEMENTCAL =
			"renforcement_clouage_tractioncal+cisaillementcal.jpg";
	public static final String RENFORCEMENT_CLOUAGE_TRACTIONCAL_CISAILLEMENTCAL_EN =
			"renforcement_clouage_tractioncal+cisaillementcal_en.jpg";
	public static final String RENFORCEMENT_CLOUAGE_TRAVAIL_MAX = "renforcement_clouage_travail_max.jpg";
	public static final String RENFORCEMENT_CLOUAGE_TRAVAIL_MAX_EN =
			"renforcement_clouage_travail_max_en.jpg";
	/**
	 * This value contains a double underscore and an accented letter, both of which must be kept
	 * exactly for the lookup to find the file.
	 */
	public static final String RENFORCEMENT_TIRANTS__BIEN_DIMENSIONNE =
			"renforcement_tirants__bien_dimensionné.jpg";
	public static final String RENFORCEMENT_TIRANTS__BIEN_DIMENSIONNE_EN =
			"renforcement_tirants__bien_dimensionné_en.jpg";
	public static final String RENFORCEMENT_TIRANTS_METHODE1 = "renforcement_tirants_methode1.jpg";
	public static final String RENFORCEMENT_TIRANTS_METHODE1_EN = "renforcement_tirants_methode1_en.jpg";
	public static final String RENFORCEMENT_TIRANTS_METHODE2 = "renforcement_tirants_methode2.jpg";
	public static final String RENFORCEMENT_TIRANTS_METHODE2_EN = "renforcement_tirants_methode2_en.jpg";
	/**
	 * The two SISMIQUE_PSEUDOSTATIQUE constants name files whose names differ from the constant
	 * names, so search for the value, not the constant, to locate the file.
	 */
	public static final String SISMIQUE_PSEUDOSTATIQUE1 = "seisme_1.png";
	public static final String SISMIQUE_PSEUDOSTATIQUE2 = "seisme_2.png";
	/**
	 * The wall illustration names are .png files and have no _en variant.
	 */
	public static final String MUR_POIDS = "mur_poids.png";
	public static final String MUR_L = "mur_l.png";
	public static final String MUR_T = "mur_t.png";
	public static final String MUR_CELLULAIRE = "mur_cellulaire.png";


	/**
	 * Pattern values use capitalised file names. Lookups inside a JAR are case-sensitive, so the
	 * case in each value must match the packaged file exactly.
	 */
	public static final String AGGREGAT_PATTERN												= "Aggregat.png";
	public static final String ALTERATION_PATTERN											= "Alteration.png";
	public static final String ALTERATION_2_PATTERN										= "Alteration2.png";
	public static final String ARGILE_BLOC_CALCAIRE_PATTERN								= "Argile-Bloc-Calcaire.png";
	public static final String ARGILE_PATTERN												= "Argile.png";
	public static final String ARGILE_GRAVELEUSE_PATTERN									= "ArgileGraveleuse.png";
	public static final String ARGILE_LIMONEUSE_PATTERN									= "ArgileLimoneuse.png";
	public static final String ARGILE_MEULIERE_PATTERN										= "ArgileMeuliere.png";
	public static final String ARGILE_PLASTIQUE_PATTERN									= "ArgilePlastique.png";
	public static final String ARGILE_SABLEUSE_PATTERN										= "ArgileSableuse.png";
	public static final String BETON_PATTERN												= "Beton.png";
	public static final String BLOC_CALCAIRE_PATTERN										= "BlocCalcaire.png";
	public static final String BLOC_CALCAIRE_ARGILE_PATTERN								= "BlocCalcaireArgile.png";
	public static final String BLOC_CALCAIRE_MARNE_PATTERN									= "BlocCalcaireMarne.png";
	public static final String BLOC_CALCAIRE_SABLE_PATTERN									= "BlocCalcaireSable.png";
	public static final String BOIS_PATTERN												= "Bois.png";
	public static final String BRECHE_PATTERN												= "Breche.png";
	public static final String BRECHE_2_PATTERN											= "Breche2.png";
	public static final String CAILLOUX_1_PATTERN											= "Cailloux1.png";
	public static final String CAILLOUX_2_PATTERN											= "Cailloux2.png";
	public static final String CAILLOUX_3_PATTERN											= "Cailloux3.png";
	public static final String CAILLOUX_4_PATTERN											= "Cailloux4.png";
	public static final String CALCAIRE_ARGILEUX_PATTERN									= "CalcaireArgileux.png";
	public static final String CALCAIRE_ARGILEUX_BANC_PATTERN								= "CalcaireArgileuxBanc.png";
	public static final String CALCAIRE_BIOCLASTIQUE_PATTERN								= "CalcaireBioclastique.png";
	public static final String CALCAIRE_COQUILLER_PATTERN 								= "CalcaireCoquiller.png";
	public static final String CALCAIRE_COQUILLER_2_PATTERN 								= "CalcaireCoquiller2.png";
	public static final String CALCAIRE_GLAUCONNIEUX_PATTERN 								= "CalcaireGlauconnieux.png";
	/**
	 * This constant ends in 2 while its file name ends in II, whereas the other _2_ patterns use
	 * the digit 2, so every value must be copied as written rather than derived from its constant
	 * name.
	 */
	public static final String CALCAIRE_2_PATTERN 											= "CalcaireII.png";
	public static final String CALCAIRE_NODULEUX_PATTERN 									= "CalcaireNoduleux.png";
	public static final String CALCAIRE_OOLITHIQUE_PATTERN 								= "CalcaireOolithique.png";
	public static final String CALCAIRE_SABLEUX_PATTERN 									= "CalcaireSableux.png";
	public static final String CALCAIRE_SABLEUX_BANCS_PATTERN 								= "CalcaireSableuxBancs.png";
	public static final String CALCAIRE_SILEX_PATTERN 										= "CalcaireSilex.png";
	public static final String CALCAIRE_SILEX_BANC_PATTERN 								= "CalcaireSilexBanc.png";
	public static final String CARRES_PATTERN												= "Carres.png";
	public static final String CARRES_2_PATTERN											= "Carres2.png";
	public static final String CERCLE_2_PATTERN											= "Cercle2.png";
	public static final String CERCLES_PATTERN												= "Cercles.png";
	public static final String CRAIE_PATTERN												= "Craie.png";
	public static final String CRAIE_SILEX_PATTERN											= "CraieSilex.png";
	public static final String CROIX_PATTERN												= "Croix.png";
	public static final String DOLOMIE_PATTERN												= "Dolomie.png";
	public static final String ETOILES_1_PATTERN											= "Etoiles1.png";
	public static final String ETOILES_2_PATTERN 											= "Etoiles2.png";
	public static final String FRACTURE_PATTERN 											= "Fracture.png";
	public static final String GALETS_PATTERN 												= "Galets.png";
	public static final String GALETS_2_PATTERN 											= "Galets2.png";
	public static final String GNEISS_PATTERN 												= "Gneiss.png";
	public static final String GRANIT_PATTERN 												= "Granit.png";
	public static final String GRAVES_PATTERN 												= "Graves.png";
	public static final String GRAVES_ARGILEUSE_PATTERN 									= "GravesArgileuse.png";
	public static final String GRAVES_SABLEUSE_PATTERN										= "GravesSableuse.png";
	public static final String GRES_FIN_PATTERN 											= "GresFin.png";
	public static final String GRES_GROSSIER_PATTERN 										= "GresGrossier.png";
	public static final String GRES_MOYEN_PATTERN 											= "GresMoyen.png";
	public static final String GYPSE_PATTERN 												= "Gypse.png";
	public static final String GYPSE_2_PATTERN 											= "Gypse2.png";
	public static final String LIMONS_PATTERN 												= "Limons.png";
	public static final String LIMONS_ARGILEUX_PATTERN 									= "LimonsArgileux.png";
	public static final String LIMONS_GRAVELEUX_PATTERN 									= "LimonsGraveleux.png";
	public static final String LIMONS_GRAVELEUX_2_PATTERN 									= "LimonsGraveleux2.png";
	public static final String LIMONS_SABLEUX_PATTERN 										= "LimonsSableux.png";
	public static final String MARNE_PATTERN 												= "Marne.png";
	public static final String MARNE_ARGILEUSE_PATTERN										= "MarneArgileuse.png";
	public static final String MARNE_ET_CAILLASSE_PATTERN 									= "MarneEtCaillasse.png";
	public static final String MARNE_GYPSE_PATTERN 										= "MarneGypse.png";
	public static final String MARNE_GYPSE_2_PATTERN 										= "MarneGypse2.png";
	public static final String MARNE_SABLEUSE_PATTERN 										= "MarneSableuse.png";
	/**
	 * This value contains a hyphen, while MARNO_CALCAIRE_PATTERN on the next line has none; the
	 * two are distinct files.
	 */
	public static final String MARNO_CALCAIRE_BANC_PATTERN 								= "MarnoCalcaire-Banc.png";
	public static final String MARNO_CALCAIRE_PATTERN 										= "MarnoCalcaire.png";
	public static final String MORAINES_PATTERN 											= "Moraines.png";
	public static final String MORAINES_ET_ARGILE_PATTERN 									= "MorainesEtArgile.png";
	public static final String MORAINES_ET_SABLE_PATTERN 									= "MorainesEtSable.png";
	public static final String NODULE_PATTERN 												= "Nodule.png";
	public static final String NODULE_2_PATTERN 											= "Nodule2.png";
	public static final String PIEDS_PATTERN 												= "Pieds.png";
	public static final String ROCHE_METAMORPHIQUE_PATTERN 								= "RocheMetamorphique.png";
	public static final String SABLE_ET_CALCAIRE_PATTERN 									= "SableEtCalcaire.png";
	public static final String SABLE_ET_GALETS_PATTERN 									= "SableEtGalets.png";
	public static final String SABLE_ET_GRAVIERS_PATTERN 									= "SableEtGraviers.png";
	public static final String SABLE_FIN_PATTERN											= "SableFin.png";
	public static final String SABLE_GLAUCONIEUX_PATTERN 									= "SableGlauconieux.png";
	public static final String SABLE_GRESEUX_PATTERN 										= "SableGreseux.png";
	public static final String SABLE_GROSSIER_PATTERN 										= "SableGrossier.png";
	public static final String SABLE_MOYEN_PATTERN											= "SableMoyen.png";
	public static final String SCHISTE_PATTERN 											= "Schiste.png";
	public static final String SILTS_PATTERN 											    = "Silts.png";
	public static final String TOURBE_PATTERN 											    = "Tourbe.png";

	/* obtenir une image en vérifiant d'abord si elle est déjà en cache */
	private static synchronized BufferedImage getImageImpl (final String name)
	{
		// A name already present is answered from memory, even one stored with a null value,
		// because containsKey checks whether the key is present, not what value it holds.
		if (IMAGE_CACHE.containsKey(name))
			return IMAGE_CACHE.get(name);
		try
		{
			// getResource resolves the name against this class's package, then ImageIO.read
			// decodes the whole file into a BufferedImage; read returns null when no installed
			// reader recognises the data, and that null is then cached like a real image.
			final BufferedImage res = ImageIO.read(Image.class.getResource(name));
			// Storing before returning means that a second caller, held on the lock meanwhile,
			// finds the entry and skips the file read.
			IMAGE_CACHE.put(name, res);
			return res;
		}
		catch (final IOException e)
		{
			// An IOException leaves the map untouched, so the next request for the same name tries
			// the file again rather than getting a remembered failure.
			return null;
		}
	}

	/* obtenir une image */
	public static BufferedImage getImage (final String... names)
	{
		// With no names there is nothing to load or draw, so the result is null rather than an
		// empty image.
		if (names.length == 0)
			return null;
		// The first name always goes through the cache, so in the single-name case the caller gets
		// the shared cached instance itself, and anything drawn into it changes the image every
		// later caller gets for that name.
		final BufferedImage image = getImageImpl(names[0]);
		// Only the multi-name path below allocates a new image; a single name costs at most one
		// file read, and after that just a map lookup.
		if (names.length == 1)
			return image;

		// The composite takes its size from the first image only. A later layer larger than it is
		// clipped at the right and bottom edges, and a smaller one covers only the top-left part:
		// a 16 by 16 overlay on a 32 by 32 base changes just the top-left 16 by 16 pixels.
		// TYPE_INT_ARGB keeps an alpha channel, so the transparent parts of each layer let the
		// layers beneath show.
		final BufferedImage res = new BufferedImage(image.getWidth(), image.getHeight(),
				BufferedImage.TYPE_INT_ARGB);
		// The composite is a new image that is never stored in the cache, so each multi-name call
		// builds it again from the cached layers.
		final Graphics2D g = res.createGraphics();
		// The base is drawn first, so the order of the names is the stacking order: the last name
		// ends up on top.
		g.drawImage(image, 0, 0, null);
		// Each further layer is fetched through the cache as well, so repeated combinations reuse
		// the decoded parts even though the composite itself is rebuilt each time.
		for (int i = 1; i < names.length; ++i)
			g.drawImage(getImageImpl(names[i]), 0, 0, null);
		// Releasing the graphics context frees its resources; the pixels already drawn stay in the
		// image.
		g.dispose();
		return res;
	}

	/* obtenir une icône */
	public static ImageIcon getIcon (final String... names)
	{
		// With one name the icon is built from the cached image returned by getImage; with
		// several, from a newly built composite.
		return new ImageIcon(getImage(names));
	}

	/* obtenir une icône avec un format déterminé */
	public static ImageIcon getIcon (final Format format, final String... names)
	{
		// getScaledInstance with SCALE_AREA_AVERAGING produces a new image at the Format's width
		// and height and leaves the cached source as it was. The proportions come from the Format,
		// not the source, so a non-square Format stretches a square image.
		return new ImageIcon(getImage(names).getScaledInstance(format.getWidth(), format.getHeight(),
				java.awt.Image.SCALE_AREA_AVERAGING));
	}

	/* obtenir une icône mise à l'échelle */
	public static ImageIcon getIcon (final double scale, final String... names)
	{
		// The image is fetched once, so the same instance supplies both the width and the height
		// used below.
		final BufferedImage image = getImage(names);
		// The int cast truncates toward zero: a 32 by 32 image at scale 1.5 becomes 48 by 48, and
		// at 0.7 it becomes 22 by 22, because 22.4 loses its fraction.
		return new ImageIcon(image.getScaledInstance((int) (image.getWidth() * scale),
				(int) (image.getHeight() * scale), java.awt.Image.SCALE_AREA_AVERAGING));
	}

	/* obtenir le nom d'une image en prenant un nom dans un tableau de chaînes de caractères */
	public static String getCyclicImageName (final int i, final String... icons)
	{
		// An empty array yields null; without this check the modulo below would divide by zero and
		// throw an ArithmeticException.
		if (icons.length == 0)
			return null;
		// Every negative index maps to the first name. Java's % keeps the sign of the dividend, so
		// without this check a negative index would reach the array as a negative position.
		if (i < 0)
			return icons[0];
		// Non-negative indexes wrap with modulo: with three names, i = 7 gives 7 % 3 = 1, the
		// second name, and i = 3 gives 0, the first name again.
		return icons[i % icons.length];
	}
}
