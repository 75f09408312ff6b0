package hms.gui.snowpack;

import hec.geometry.Axis;
import hec.geometry.Scale;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.PairedDataSet;
import hec.gfx2d.PlotLayout;
import hec.gfx2d.TimeSeriesDataSet;
import hec.gfx2d.Viewport;
import hec.gfx2d.ViewportLayout;
import hec.heclib.dss.DssDataType;
import hec.io.PairedDataContainer;
import hec.io.TimeSeriesContainer;

import hms.Icons;
import hms.Messages;
import hms.util.StringUtil;
import hms.gui.ChartUtil;
import hms.gui.colors.GraphColor;
import hms.gui.results.BaseGraphPanel;
import hms.gui.results.CurveFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * Graph panel for snowpack ATI and melt data.
 */
class SnowpackPlotPanel extends BaseGraphPanel {

	// plot layout configuration
	private transient PlotLayout plotLayout = new PlotLayout();
	/**
	 * Field initializers run before the constructor body, so the three viewports already exist
	 * when initComponents builds the graph. Each takes a 0.30 weight, so all three get the same
	 * share.
	 */
	private transient ViewportLayout topViewport = plotLayout.addViewport( 0.30 );
	private transient ViewportLayout middleViewport = plotLayout.addViewport( 0.30 );
	private transient ViewportLayout bottomViewport = plotLayout.addViewport( 0.30 );

	/**
	 * Creates an instance of the panel without showing data.
	 */
	SnowpackPlotPanel() {
		// Nothing is shown until showTimeSeries or one of the showPairedData methods is called.
		super( null );
		initComponents();
	}

	// region Init
	@Override
	public void initComponents() {
		setLayout( new BorderLayout() );
		// Builds the graph from the layout before graphPanel is added, so the panel is added
		// already populated.
		rebuildComponents();
		add( graphPanel, BorderLayout.CENTER );
		add( createToolBar(), BorderLayout.WEST );
		ChartUtil.applyTheme( graphPanel );
		graphPanel.paintGfx();
	}

	private JToolBar createToolBar() {
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable( false );
		toolbar.setOrientation( SwingConstants.VERTICAL );
		// A new toolbar and button group are made on every call, so each rebuild resets the
		// selection to the arrow.
		JToggleButton arrow = createToolButton(
				"TOOLBAR_Pointer_Default",
				"TOOLBAR_Pointer_MouseOver",
				"TOOLBAR_Pointer_Selected",
				Messages.getString( "ElemGraph_Arrow_TT" ),
				action -> setPointerMode() );
		JToggleButton zoom = createToolButton(
				"TOOLBAR_Zoom_Default",
				"TOOLBAR_Zoom_MouseOver",
				"TOOLBAR_Zoom_Selected",
				Messages.getString( "ElemGraph_Zoom_TT" ),
				action -> setZoomMode() );
		ButtonGroup group = new ButtonGroup();
		group.add( arrow );
		group.add( zoom );
		// setSelected fires no action event, so setPointerMode is not called here; the arrow only
		// shows as selected.
		arrow.setSelected( true );
		toolbar.add( arrow );
		toolbar.add( zoom );
		return toolbar;
	}

	private JToggleButton createToolButton( String defIconKey, String overIconKey, String selIconKey, String toolTip, ActionListener listener ) {
		JToggleButton b = new JToggleButton();
		b.setIcon( Icons.getIcon( defIconKey ) );
		b.setRolloverIcon( Icons.getIcon( overIconKey ) );
		b.setPressedIcon( Icons.getIcon( selIconKey ) );
		// The same icon marks both pressed and selected, so a chosen mode looks held down.
		b.setSelectedIcon( Icons.getIcon( selIconKey ) );
		b.setBorderPainted( false );
		b.setFocusPainted( false );
		b.setContentAreaFilled( false );
		// Minimum, maximum and preferred size are all 26x26, so the vertical toolbar cannot
		// stretch the button.
		b.setMinimumSize( new Dimension( 26, 26 ) );
		b.setMaximumSize( new Dimension( 26, 26 ) );
		b.setPreferredSize( new Dimension( 26, 26 ) );
		b.setToolTipText( toolTip );
		b.addActionListener( listener );
		return b;
	}
	// endregion

	/**
	 * Create a new chart showing the 4 time series provided.
	 * The data are expected to appear in this order to be properly mapped:
	 * <ul> <li>top viewport (y1)</li>
	 * <li>middle viewport, reversed axis (y2)</li>
	 * <li>middle viewport, filled (y1)</li>
	 * <li>bottom viewport (y1)</li> </ul>
	 */
	public void showTimeSeries( List<TimeSeriesContainer> series ) {
		// reinitialize the chart
		removeAll();
		// A fresh layout drops every curve from the previous call. The viewport fields must be
		// reassigned too, because the add methods write into them.
		plotLayout = new PlotLayout();
		topViewport = plotLayout.addViewport( 0.30 );
		middleViewport = plotLayout.addViewport( 0.30 );
		bottomViewport = plotLayout.addViewport( 0.30 );
		// Curves must be in the layout before rebuildComponents, which builds the graph from it.
		addTimeSeriesCurves( series );
		rebuildComponents();
		add( graphPanel, BorderLayout.CENTER );
		add( createToolBar(), BorderLayout.WEST );
		ChartUtil.applyTheme( graphPanel );
		ChartUtil.applyFontSizes( graphPanel );
		graphPanel.paintGfx();
	}

	/**
	 * Create a new chart showing the paired data sets provided.
	 *
	 * @param curves ATI and Melt curves
	 * @param startPointInterpolationType PairedData startPointInterpolationType ("Spline" or NULL)
	 * @param isMeltrateToBeGraphed true if "Meltrate", or false if "Melt Amount"
	 * @param systemInUse unit system; 2 for SI units, otherwise US units
	 */
	public void showPairedData( List<PairedDataContainer> curves, String startPointInterpolationType, boolean isMeltrateToBeGraphed, int systemInUse ) {
		// This removes graphPanel and the toolbar; both are added back at the end.
		removeAll();
		// construct a new list of data sets from container list
		List<PairedDataSet> sets = new ArrayList<>();
		for (PairedDataContainer container : curves) {
			// Data sets keep the order of curves.
			PairedDataSet set = new PairedDataSet( container );
			set.setName( container.getName() );
			sets.add( set );
		}
		// set graph properties
		List<G2dLineProperties> props = new ArrayList<>();
		// scatter plot (only when melt amount is graphed, not meltrate)
		if ( !isMeltrateToBeGraphed ) {
			G2dLineProperties g2d = new G2dLineProperties();
			g2d.setDrawLine( true );
			g2d.setDrawPoints( true );
			g2d.setLineWidth( 1f );
			g2d.setSymbolType( 7 );
			g2d.setSymbolSize( 5f );
			g2d.setSymbolLineColor( GraphColor.RED.forCurrentTheme() );
			g2d.setSymbolFillColor( null );
			g2d.setLineColor( GraphColor.RED.forCurrentTheme() );
			props.add( g2d );
		}
		// optional spline
		if ( Objects.equals( startPointInterpolationType, "Spline" ) ) {
			G2dLineProperties g2d = new G2dLineProperties();
			g2d.setDrawLine( true );
			g2d.setDrawPoints( false );
			g2d.setLineWidth( 1f );
			g2d.setLineColor( GraphColor.DARK_GRAY.forCurrentTheme() );
			g2d.setLinePattern( G2dLineProperties.SOLID_STYLE_PATTERN );
			g2d.setInterpolateMissing( true );
			props.add( g2d );
		}
		// main curve
		G2dLineProperties line = new G2dLineProperties();
		line.setDrawLine( true );
		line.setDrawPoints( false );
		line.setLineWidth( 1.5f );
		line.setLineColor( GraphColor.BLUE.forCurrentTheme() );
		line.setLinePattern( G2dLineProperties.SOLID_STYLE_PATTERN );
		line.setInterpolateMissing( true );
		props.add( line );
		// main point marker
		G2dLineProperties point = new G2dLineProperties();
		point.setDrawLine( false );
		point.setDrawPoints( true );
		point.setSymbolType( 7 );
		point.setSymbolSize( 5f );
		point.setSymbolLineColor( GraphColor.BLUE.forCurrentTheme() );
		point.setSymbolFillColor( null );
		props.add( point );

		// build components
		graphPanel.setIgnorePopupPlotEvents( true );
		// Axis labels exist only after this build, so the labels are set after it.
		graphPanel.buildComponents( sets, props, true, true );

		// apply axis labels once the components are built
		String atiLabel = "ATI (" + ( ( systemInUse == 2 ) ?
				Messages.getString( "SnowpacWiz_Units_Ati_SI" ) :
				Messages.getString( "SnowpacWiz_Units_Ati_US" ) ) +
				")\u00a0"; // ends with a non-breaking space
		String meltLabel;
		if ( isMeltrateToBeGraphed ) {
			// Any systemInUse other than 2 gives the US unit strings.
			meltLabel = "MELTRATE (" + ( ( systemInUse == 2 ) ?
					Messages.getString( "SnowpacWiz_Units_Meltrate_SI" ) :
					Messages.getString( "SnowpacWiz_Units_Meltrate_US" ) ) +
					")\u00a0";
		}
		else {
			meltLabel = "MELT (" + ( ( systemInUse == 2 ) ?
					Messages.getString( "SnowpacWiz_Units_Melt_SI" ) :
					Messages.getString( "SnowpacWiz_Units_Melt_US" ) ) +
					")\u00a0";
		}
		graphPanel.getAxisLabel( 0 ).setText( atiLabel );
		graphPanel.getAxisLabel( 2 ).setText( meltLabel );

		add( graphPanel, BorderLayout.CENTER );
		add( createToolBar(), BorderLayout.WEST );
		ChartUtil.applyTheme( graphPanel );
		ChartUtil.applyFontSizes( graphPanel );
		graphPanel.paintGfx();
		graphPanel.repaint();
	}

	/**
	 * Create a new chart showing the paired data sets provided.
	 *
	 * @param curves ATI and Melt curves
	 * @param colors colors for each curve
	 * @param isMeltrateToBeGraphed true if "Meltrate", or false if "Melt Amount"
	 * @param systemInUse unit system; 2 for SI units, otherwise US units
	 */
	public void showPairedDataColored( List<PairedDataContainer> curves, List<Color> colors, boolean isMeltrateToBeGraphed, int systemInUse ) {
		removeAll();
		// construct a new list of data sets from container list
		List<PairedDataSet> sets = new ArrayList<>();
		for (PairedDataContainer container : curves) {
			PairedDataSet set = new PairedDataSet( container );
			set.setName( container.getName() );
			sets.add( set );
		}
		// set graph properties
		List<G2dLineProperties> props = new ArrayList<>();
		// one line style per color
		for (Color color : colors) {
			G2dLineProperties line = new G2dLineProperties();
			line.setDrawLine( true );
			line.setLineWidth( 2f );
			line.setLineColor( color );
			line.setLinePattern( G2dLineProperties.SOLID_STYLE_PATTERN );
			props.add( line );
		}

		// build components
		graphPanel.setIgnorePopupPlotEvents( true );
		graphPanel.buildComponents( sets, props, true, true );

		// apply axis labels once the components are built
		String atiLabel = "ATI (" + ( ( systemInUse == 2 ) ?
				Messages.getString( "SnowpacWiz_Units_Ati_SI" ) :
				Messages.getString( "SnowpacWiz_Units_Ati_US" ) ) +
				")\u00a0"; // ends with a non-breaking space
		String meltLabel;
		if ( isMeltrateToBeGraphed ) {
			meltLabel = "MELTRATE (" + ( ( systemInUse == 2 ) ?
					Messages.getString( "SnowpacWiz_Units_Meltrate_SI" ) :
					Messages.getString( "SnowpacWiz_Units_Meltrate_US" ) ) +
					")\u00a0";
		}
		else {
			meltLabel = "MELT (" + ( ( systemInUse == 2 ) ?
					Messages.getString( "SnowpacWiz_Units_Melt_SI" ) :
					Messages.getString( "SnowpacWiz_Units_Melt_US" ) ) +
					")\u00a0";
		}
		graphPanel.getAxisLabel( 0 ).setText( atiLabel );
		graphPanel.getAxisLabel( 2 ).setText( meltLabel );

		add( graphPanel, BorderLayout.CENTER );
		add( createToolBar(), BorderLayout.WEST );
		ChartUtil.applyTheme( graphPanel );
		ChartUtil.applyFontSizes( graphPanel );
		graphPanel.paintGfx();
	}

	// region Data Loading
	// for Time Series curves...
	private void addTimeSeriesCurves( List<TimeSeriesContainer> series ) {
		plotLayout.setHasToolbar( false );
		plotLayout.setHasLegend( true );

		// series needs at least four entries or get throws IndexOutOfBoundsException. Any entries
		// after the fourth are ignored.
		addY1Curve( series.get( 0 ) );
		addY2Curve( series.get( 1 ) );
		addY1FilledCurve( series.get( 2 ) );
		addBottomCurve( series.get( 3 ) );
	}

	private void addY1Curve( TimeSeriesContainer tsc ) {
		// A container with no values adds no curve and no axis label, so its viewport stays empty.
		if ( StringUtil.getValueCount( tsc ) > 0 ) {
			TimeSeriesDataSet tsd = new TimeSeriesDataSet( tsc );
			G2dLineProperties g2d = new G2dLineProperties();
			// DrawLine
			g2d.setDrawLine( true );
			// DrawPoints
			g2d.setDrawPoints( false );
			// LineWidth
			g2d.setLineWidth( 1.5f );
			// LineColor
			g2d.setLineColor( GraphColor.DARK_PURPLE.forCurrentTheme() );
			// LinePattern
			g2d.setLinePattern( G2dLineProperties.SOLID_STYLE_PATTERN );
			// LineStepStyle
			g2d.setLineStepStyle( 0 );
			// FillType
			g2d.setFillType( 2 );
			// FillColor
			g2d.setFillColor( GraphColor.DARK_PURPLE.forCurrentTheme() );
			// FillPattern
			g2d.setFillPattern( 6 );
			g2d.setInterpolateMissing( false );
			topViewport.addCurve( "Y1", tsd, g2d );
			// Top axis label
			topViewport.setAxisLabel( "Y1", tsc.getParameterName() + " (" + tsc.getUnits() + ")" );
		}
	}

	private void addY2Curve( TimeSeriesContainer tsc ) {
		if ( StringUtil.getValueCount( tsc ) > 0 ) {
			TimeSeriesDataSet tsd = new TimeSeriesDataSet( tsc );
			// Takes the line style at index 0 for this data type.
			G2dLineProperties g2d = CurveFactory.getIndexedLineProperties( getGraphContext(), 0, DssDataType.fromString( tsc.getType() ), tsd.getName() );
			middleViewport.addCurve( "Y2", tsc, g2d );
			middleViewport.setAxisReversed( "Y2", true ); // axis inverted
			middleViewport.setAxisLabel( "Y2", tsc.getParameterName() + " (" + tsc.getUnits() + ")" );
		}
	}

	private void addY1FilledCurve( TimeSeriesContainer tsc ) {
		if ( StringUtil.getValueCount( tsc ) > 0 ) {
			TimeSeriesDataSet tsd = new TimeSeriesDataSet( tsc );
			G2dLineProperties g2d = CurveFactory.getLineProperties( getGraphContext(), DssDataType.fromString( tsc.getType() ), tsd.getName() );
			// The fill uses the same color as the line.
			g2d.setFillColor( g2d.getLineColor() );
			g2d.setFillType( 2 );
			g2d.setFillPattern( 6 );
			middleViewport.addCurve( "Y1", tsc, g2d );
			middleViewport.setAxisLabel( "Y1", tsc.getParameterName() + " (" + tsc.getUnits() + ")" );
		}
	}

	private void addBottomCurve( TimeSeriesContainer tsc ) {
		if ( StringUtil.getValueCount( tsc ) > 0 ) {
			TimeSeriesDataSet tsd = new TimeSeriesDataSet( tsc );
			G2dLineProperties g2d = CurveFactory.getPrimaryLineProperties( getGraphContext(), DssDataType.fromString( tsc.getType() ), tsd.getName() );
			bottomViewport.addCurve( "Y1", tsd, g2d );
			bottomViewport.setAxisLabel( "Y1", tsc.getParameterName() + " (" + tsc.getUnits() + ")" );
		}
	}
	// endregion

	// rebuild the layout
	private void rebuildComponents() {
		// Always true here, because three viewports are added before every call.
		if ( plotLayout.getViewportCount() > 0 ) {
			graphPanel.setIgnorePopupPlotEvents( true );
			graphPanel.buildComponents( plotLayout );
		}
	}

	// region Threshold Lines
	public void addAtiThresholdLine( double value ) {
		// Viewport 0 is the top viewport, the first one added to the layout.
		addThresholdLine( value, 0, "ATI Threshold" );
	}

	public void removeAtiThreshold() {
		removeThresholdLine( 0, "ATI Threshold" );
	}

	public void addBaseTemperatureLine( double value ) {
		// Viewport 2 is the bottom viewport.
		addThresholdLine( value, 2, "Base Temperature" );
	}

	public void removeBaseTemperature() {
		removeThresholdLine( 2, "Base Temperature" );
	}

	private void addThresholdLine( double value, int viewportIndex, String label ) {
		Viewport[] allViewports = getPlot().getViewports();
		// An index with no viewport is ignored without notice.
		if ( viewportIndex < 0 || viewportIndex >= allViewports.length ) {
			return;
		}
		Viewport viewport = allViewports[viewportIndex];
		// remove any existing line first
		removeThresholdLine( viewportIndex, label );
		// The line's ends are fixed to the x range as it is read now.
		Scale scale = (Scale) viewport.getScaleVector().firstElement();
		Axis xa = scale.getAxis( 0 );
		double xStart = xa.getMin();
		double xEnd = xa.getMax();
		// horizontal line across the x axis range
		PairedDataContainer ladder = new PairedDataContainer();
		ladder.setName( label );
		// Two points at the same height draw a flat line, e.g. value 32 over x 0..100 gives (0,32)
		// and (100,32).
		ladder.setXOrdinates( new double[]{ xStart, xEnd } );
		ladder.setYOrdinates( new double[][]{{ value, value }} );
		PairedDataSet set = new PairedDataSet( ladder );
		G2dLineProperties props = new G2dLineProperties();
		// DrawLine
		props.setDrawLine( true );
		// LineWidth
		props.setLineWidth( 1.2f );
		// LinePattern
		props.setLinePattern( G2dLineProperties.DASH_STYLE_PATTERN );
		// LineColor
		if ( viewportIndex == 0 ) {
			props.setLineColor( GraphColor.DARK_PURPLE.forCurrentTheme() );    // ATI
		}
		else if ( viewportIndex == 2 ) {
			props.setLineColor( GraphColor.RED.forCurrentTheme() );   // Base Temperature
		}
		viewport.addG2dObject( set, props, scale );
		getPlot().repaint();
	}

	private void removeThresholdLine( int viewportIndex, String label ) {
		Viewport[] allViewports = getPlot().getViewports();
		if ( viewportIndex < 0 || viewportIndex >= allViewports.length ) {
			return;
		}
		Viewport viewport = allViewports[viewportIndex];
		viewport.getGlyphVector().removeIf( new Predicate<G2dGlyph>() {
			@Override
			public boolean test( G2dGlyph g2dGlyph ) {
				// Removes only the glyphs named by the label the line was added under.
				return label.equals( g2dGlyph.getLine().getName() );
			}
		} );
		getPlot().repaint();
	}
	// endregion

	// region BaseGraphPanel UI

	@Override
	public void onShow() {

	}

	@Override
	public void onHide() {

	}

	@Override
	public void onClose() {

	}
	// endregion

}
