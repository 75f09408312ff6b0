/*
 * Wraps a result time series for a chart and gives the chart its y-axis label and its legend
 * entry. getYAxisName compares the series' parameter with a long run of parameter names from
 * DataPaths, one after another. It returns the text that Messages gives for the first matching
 * label key, or an empty string when nothing matches. getName reads the compute type and the names
 * held in the DataDisplayInfo passed at construction, and joins them with labels from Messages
 * into one legend line. Both methods read the parameter and location fields of the series that the
 * base class holds as _timeSeries.
 */
package hms.model.data;

import hec.gfx2d.TimeSeriesDataSet;
import hec.io.TimeSeriesContainer;

import hms.Messages;
import hms.gui.results.DataDisplayInfo;
import hms.model.project.ComputeType;

public class ResultTimeSeriesDataSet extends hec.gfx2d.TimeSeriesDataSet {

    /**
     * Display details of the result: compute type, basin, variable, point and result names, and
     * modification status. getName reads it on every call and never changes it. It must not be
     * null, or getName throws on its first test.
     */
    private final DataDisplayInfo info;

    /**
     * Hands the container to the chart library's base class and keeps the display details for the
     * legend. info is not checked here, so a null only fails once getName runs.
     */
    public ResultTimeSeriesDataSet(TimeSeriesContainer timeSeriesContainer, DataDisplayInfo info) {
        super(timeSeriesContainer);
        this.info = info;
    }

    /**
     * Chooses the axis label by testing the parameter branch by branch, and the first test that
     * passes wins. Moving a branch can therefore change the label of any parameter that more than
     * one test accepts. Most tests use equalsIgnoreCase, so the letter case of the stored
     * parameter doesn't matter. A null parameter throws on the very first test.
     */
    @Override 
    public String getYAxisName() {
        // Stays empty when no branch matches, so a parameter outside every list gets a blank axis
        // label rather than an error.
        String v = "";
        // Flow and volume names are interleaved rather than grouped; the flow-named entries all
        // map to the same Flow key wherever they sit in the chain. A new name needs its own branch
        // placed above any prefix test further down that could also accept it.
        if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.flowParam1())){
            v = Messages.get("Graph_Axis_Flow"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.volumeParam1())){
            v = Messages.get("Graph_Axis_Volume"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.resEvapBaseParam()) 
                || _timeSeries.parameter.equalsIgnoreCase(DataPaths.resEvapBaseParam() + "-1") 
                || _timeSeries.parameter.equalsIgnoreCase(DataPaths.resEvapBaseParam() + "-2") 
                || _timeSeries.parameter.equalsIgnoreCase(DataPaths.resEvapBaseParam() + "-3")){
            // The reservoir evaporation base name and its forms ending in -1, -2 and -3 all take
            // the flow label. A form with any other suffix matches none of these four exact tests
            // and falls through.
            v = Messages.get("Graph_Axis_Flow"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.flowParam2())){
            v = Messages.get("Graph_Axis_Flow"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.flowParam3())){
            v = Messages.get("Graph_Axis_Flow"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.flowParam4())){
            v = Messages.get("Graph_Axis_Flow"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.flowParam5())){
            v = Messages.get("Graph_Axis_Flow"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.flowParam6())){
            v = Messages.get("Graph_Axis_Flow"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.flowParam7())){
            v = Messages.get("Graph_Axis_Flow"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.flowParam8())){
            v = Messages.get("Graph_Axis_Flow"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.flowParam9())){
            v = Messages.get("Graph_Axis_Flow"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.flowParam10())){
            v = Messages.get("Graph_Axis_Flow"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.volumeParam2())){
            v = Messages.get("Graph_Axis_Volume"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.flowParam11())){
            v = Messages.get("Graph_Axis_Flow"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.flowParam12())){
            v = Messages.get("Graph_Axis_Flow"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.flowVelocityParam())){
            // Velocity has its own label key, not the Flow key that the flow names around it
            // share.
            v = Messages.get("Graph_Axis_FlowVelocity");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.flowParam13())){
            v = Messages.get("Graph_Axis_Flow"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.flowParam14())){
            v = Messages.get("Graph_Axis_Flow"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.evapParam1())){
            v = Messages.get("Graph_Axis_Evap"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.evapParam2())){
            v = Messages.get("Graph_Axis_Evap"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.evapParam3())){
            v = Messages.get("Graph_Axis_Evap"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.evapParam4())){
            v = Messages.get("Graph_Axis_Evap"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.smaPercParam1())){
            // smaPercParam2, smaOutflowParam and smaStoreParam1 are tested only with -1 or -2
            // appended, so their bare names match none of the SMA branches. smaStoreParam2 to 4
            // and smaPercParam3 to 5 are tested bare, with no suffix.
            v = Messages.get("Graph_Axis_SmaPerc"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.smaPercParam2()+ "-1")){
            v = Messages.get("Graph_Axis_SmaPerc"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.smaOutflowParam()+ "-1")){
            v = Messages.get("Graph_Axis_SmaOutflow"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.smaStoreParam1()+ "-1")){
            v = Messages.get("Graph_Axis_SmaStore"); 
        }else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.smaPercParam2() + "-2")){
            v = Messages.get("Graph_Axis_SmaPerc"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.smaOutflowParam()+ "-2")){
            v = Messages.get("Graph_Axis_SmaOutflow"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.smaStoreParam1()+ "-2")){
            v = Messages.get("Graph_Axis_SmaStore"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.smaStoreParam2())){
            v = Messages.get("Graph_Axis_SmaStore"); 
         } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.smaStoreParam3())){
            v = Messages.get("Graph_Axis_SmaStore"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.smaStoreParam4())){
            v = Messages.get("Graph_Axis_SmaStore"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.smaPercParam3())){
            v = Messages.get("Graph_Axis_SmaPerc"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.smaPercParam4())){
            v = Messages.get("Graph_Axis_SmaPerc"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.smaPercParam5())){
            v = Messages.get("Graph_Axis_SmaPerc"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.precipParam1())){
            // Nine precipitation names, precipParam1 to 9, share the Precip key. An unnumbered
            // precipitation parameter outside this list gets no label.
            v = Messages.get("Graph_Axis_Precip"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.precipParam2())){
            v = Messages.get("Graph_Axis_Precip"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.precipParam3())){
            v = Messages.get("Graph_Axis_Precip"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.precipParam4())){
            v = Messages.get("Graph_Axis_Precip"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.precipParam5())){
            v = Messages.get("Graph_Axis_Precip"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.precipParam6())){
            v = Messages.get("Graph_Axis_Precip"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.precipParam7())){
            v = Messages.get("Graph_Axis_Precip"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.precipParam8())){
            v = Messages.get("Graph_Axis_Precip"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.precipParam9())){
            v = Messages.get("Graph_Axis_Precip"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.resElevParam1())){
            v = Messages.get("Graph_Axis_ResElev"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.resElevParam2())){
            v = Messages.get("Graph_Axis_ResElev"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.resElevParam3())){
            v = Messages.get("Graph_Axis_ResElev"); 
      } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.resAreaParam())){
            v = Messages.get("Graph_Axis_ResArea"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.stageParam1())){
            // Eight stage names follow, then three reservoir storage names, with one label key for
            // each group.
            v = Messages.get("Graph_Axis_Stage"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.stageParam2())){
            v = Messages.get("Graph_Axis_Stage"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.stageParam3())){
            v = Messages.get("Graph_Axis_Stage"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.stageParam4())){
            v = Messages.get("Graph_Axis_Stage"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.stageParam5())){
            v = Messages.get("Graph_Axis_Stage"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.stageParam6())){
            v = Messages.get("Graph_Axis_Stage"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.stageParam7())){
            v = Messages.get("Graph_Axis_Stage"); 
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.stageParam8())){
            v = Messages.get("Graph_Axis_Stage");
        }  else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.resStorageParam1())){
            v = Messages.get("Graph_Axis_ResStorage");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.resStorageParam2())){
            v = Messages.get("Graph_Axis_ResStorage");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.resStorageParam3())){
            v = Messages.get("Graph_Axis_ResStorage");  
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.snowDepthParam1())){
            // Snow depth names are scattered: snowDepthParam1, 2, 4 and 3 appear in that order
            // among the snow, temperature and energy branches, all with the SnowDepth key. Adding
            // another depth name can go anywhere in that stretch, since all of them are whole-name
            // tests.
            v = Messages.get("Graph_Axis_SnowDepth");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.temperatureParam1())){
            v = Messages.get("Graph_Axis_Temperature");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.degDayParam())){
            v = Messages.get("Graph_Axis_DegDay");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.snowDepthParam2())){
            v = Messages.get("Graph_Axis_SnowDepth");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.sweParam1())){
            v = Messages.get("Graph_Axis_SWE");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.sweParam2())){
            v = Messages.get("Graph_Axis_SWE");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.sweParam3())){
            v = Messages.get("Graph_Axis_SWE");
         } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.snowDepthParam4())){
            v = Messages.get("Graph_Axis_SnowDepth");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.energyParam())){
            v = Messages.get("Graph_Axis_Energy");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.snowAlbedoParam1())){
            v = Messages.get("Graph_Axis_SnowAlbedo");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.snowAlbedoParam2())){
            v = Messages.get("Graph_Axis_SnowAlbedo");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.snowSatParam())){
            v = Messages.get("Graph_Axis_SnowSat");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.snowDepthParam3())){
            v = Messages.get("Graph_Axis_SnowDepth");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.solarShadingParam())){
            v = Messages.get("Graph_Axis_SolarShadingCoefficient");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.temperatureParam2())){
            // Temperature names are split the same way: 1 sits with the snow branches above, 2 is
            // here, and 3 to 7 come further down. All of them use the Temperature key.
            v = Messages.get("Graph_Axis_Temperature");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.radiationParam1())){
            v = Messages.get("Graph_Axis_Radiation");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.radiationParam2())){
            v = Messages.get("Graph_Axis_Radiation");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.radiationParam3())){
            v = Messages.get("Graph_Axis_Radiation");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.moistDefParam1())){
            v = Messages.get("Graph_Axis_MoistDef");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.moistDefParam2())){
            v = Messages.get("Graph_Axis_MoistDef");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.temperatureParam3())){
            v = Messages.get("Graph_Axis_Temperature");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.temperatureParam4())){
            v = Messages.get("Graph_Axis_Temperature");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.temperatureParam5())){
            v = Messages.get("Graph_Axis_Temperature");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.temperatureParam6())){
            v = Messages.get("Graph_Axis_Temperature");
      } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.temperatureParam7())){
            v = Messages.get("Graph_Axis_Temperature");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.fractionExcludeParam1())
                || _timeSeries.parameter.equalsIgnoreCase(DataPaths.fractionExcludeParam2())){
            // The two fraction-exclude names take the ResEvap key, not the Fraction key. The bare
            // fraction name in the next branch is the only one that gets the Fraction key.
            v = Messages.get("Graph_Axis_ResEvap");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.fractionParam())){
            v = Messages.get("Graph_Axis_Fraction");
        } else if (_timeSeries.parameter.toLowerCase().startsWith(DataPaths.sedLoadParam1().toLowerCase())){
            // From here the sediment and bulk-flow tests compare by prefix. Both sides are
            // lowercased, and the parameter only needs to begin with the name, so any suffix is
            // accepted. For example, sedLoadParam4 followed by -1 still takes the SedLoad key.
            // sedLoadParam2 and 3 are the exceptions and are still compared whole.
            v = Messages.get("Graph_Axis_SedLoad");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.sedLoadParam2())){
            v = Messages.get("Graph_Axis_SedLoad");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.sedLoadParam3())){
            v = Messages.get("Graph_Axis_SedLoad");
        } else if (_timeSeries.parameter.toLowerCase().startsWith(DataPaths.sedLoadParam4().toLowerCase())){
            v = Messages.get("Graph_Axis_SedLoad");
        } else if (_timeSeries.parameter.toLowerCase().startsWith(DataPaths.sedLoadParam5().toLowerCase())){
            v = Messages.get("Graph_Axis_SedLoad");
        } else if (_timeSeries.parameter.toLowerCase().startsWith(DataPaths.sedLoadParam6().toLowerCase())){
            v = Messages.get("Graph_Axis_SedLoad");
        } else if (_timeSeries.parameter.toLowerCase().startsWith(DataPaths.sedLoadParam7().toLowerCase())){
            v = Messages.get("Graph_Axis_SedLoad");
        } else if (_timeSeries.parameter.toLowerCase().startsWith(DataPaths.sedLoadParam8().toLowerCase())){
            v = Messages.get("Graph_Axis_SedLoad");
        } else if (_timeSeries.parameter.toLowerCase().startsWith(DataPaths.sedLoadParam9().toLowerCase())){
            v = Messages.get("Graph_Axis_SedLoad");
        } else if (_timeSeries.parameter.toLowerCase().startsWith(DataPaths.sedLoadParam10().toLowerCase())){
            v = Messages.get("Graph_Axis_SedLoad");
      } else if (_timeSeries.parameter.toLowerCase().startsWith(DataPaths.sedLoadParam11().toLowerCase())){
            v = Messages.get("Graph_Axis_SedLoad");
        } else if (_timeSeries.parameter.toLowerCase().startsWith(DataPaths.sedLoadParam12().toLowerCase())){
            v = Messages.get("Graph_Axis_SedLoad");
        } else if (_timeSeries.parameter.toLowerCase().startsWith(DataPaths.sedLoadParam13().toLowerCase())){
            v = Messages.get("Graph_Axis_SedLoad");
        } else if (_timeSeries.parameter.toLowerCase().startsWith(DataPaths.sedConcParam().toLowerCase())){
            // Prefix tests run in order. A concentration parameter reaches this branch only if
            // none of the sediment-load prefixes above also begins it, and the same holds for the
            // volume and bulk-flow prefixes below.
            v = Messages.get("Graph_Axis_SedConc");
        } else if (_timeSeries.parameter.toLowerCase().startsWith(DataPaths.sedVolParam1().toLowerCase())){
            // Three sediment volume prefixes share the SedVol key. They are checked after every
            // load and concentration prefix, so an overlap with those gives the earlier label.
            v = Messages.get("Graph_Axis_SedVol");
        }  else if (_timeSeries.parameter.toLowerCase().startsWith(DataPaths.sedVolParam2().toLowerCase())){
            v = Messages.get("Graph_Axis_SedVol");
        } else if (_timeSeries.parameter.toLowerCase().startsWith(DataPaths.sedVolParam3().toLowerCase())){
            v = Messages.get("Graph_Axis_SedVol");
        } else if (_timeSeries.parameter.toLowerCase().startsWith(DataPaths.bulkFlowParam1().toLowerCase())){
            // Bulk-flow prefixes are the last prefix tests. Any parameter that reaches them has
            // already failed every exact and prefix test above.
            v = Messages.get("Graph_Axis_BulkFlow");
        } else if (_timeSeries.parameter.toLowerCase().startsWith(DataPaths.bulkFlowParam2().toLowerCase())){
            v = Messages.get("Graph_Axis_BulkFlow");
        } else if (_timeSeries.parameter.toLowerCase().startsWith(DataPaths.bulkFlowParam3().toLowerCase())){
            v = Messages.get("Graph_Axis_BulkFlow");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam1())){
            // The water-quality branches go back to whole-name comparison. wqConcParam1 to 36 each
            // map to the WQConc key, so a suffixed form of one of them gets no label.
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam2())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam3())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam4())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam5())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam6())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam7())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam8())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam9())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam10())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam11())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam12())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam13())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam14())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam15())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam16())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam17())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam18())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam19())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam20())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam21())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam22())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam23())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam24())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam25())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam26())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam27())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam28())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam29())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam30())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam31())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam32())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam33())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam34())){
            v = Messages.get("Graph_Axis_WQConc");
        } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam35())){
            v = Messages.get("Graph_Axis_WQConc");
       } else if (_timeSeries.parameter.equalsIgnoreCase(DataPaths.wqConcParam36())){
            v = Messages.get("Graph_Axis_WQConc");
        }
        return v;
    }
    /**
     * Builds the legend line from the compute type. Run, trial, forecast and depth-area start with
     * a type label and the basin name, then go on to the shared tail, which adds the element and
     * the result. Monte Carlo and ensemble analysis return early with the result part only. Any
     * other type gets the tail alone, so the text then starts with a space. A null compute type
     * throws at the first test. For a run with basin B, element L and result R the line is
     * Run-label:B Element-label:L Result-label:R.
     */
    @Override
    public String getName(){
        String v = "";
        if (info.getComputeType().equals(ComputeType.RUN)){
            v = Messages.get("Graph_Legend_Run")+":";
            v += info.getBasinName();
        } else if (info.getComputeType().equals(ComputeType.TRIAL)){
            // Trial computes use the Graph_Legend_Opt key, and their legend differs from a run's
            // only in that label.
            v = Messages.get("Graph_Legend_Opt")+":";
            v += info.getBasinName();
        } else if (info.getComputeType().equals(ComputeType.FORECAST)){
            v = Messages.get("Graph_Legend_For")+":";
            v += info.getBasinName();
            // The forecast variable is added only when its name is non-empty, so no label is left
            // standing with nothing after it. A null variable name would throw at the length call.
            if (info.getVariableName().length() > 0) {
                v += (" " + Messages.get("Graph_Legend_ForVar")+":");
                v += info.getVariableName();
            }
        } else if (info.getComputeType().equals(ComputeType.DEPTH_AREA)){
            v = Messages.get("Graph_Legend_Daa")+":";
            v += info.getBasinName();
            // As with the forecast variable, the point part is added only when the point name is
            // non-empty. For basin B and point P the start reads Daa-label:B DaaPt-label:P.
            if (info.getPointName().length() > 0){
                v += (" " + Messages.get("Graph_Legend_DaaPt")+":");
                v += info.getPointName();
            }
        } else if (info.getComputeType().equals(ComputeType.MONTE_CARLO)){
            v = Messages.get("Graph_Legend_Result")+":";
            // Monte Carlo legends use getResultName(true) and leave out the element part entirely.
            // concat needs a non-null result name here, unlike the String.valueOf wrapping used in
            // the other branches.
            v = v.concat(info.getResultName(true));
            return v;
        } else if (info.getComputeType().equals(ComputeType.ENSEMBLE_ANALYSIS)){
            // Ensemble analysis picks one of two forms: an unmodified statistic is named by its
            // variable, and any other status by getResultName(true). The status is the receiver of
            // equals, so it must not be null.
            if(info.getModificationStatus().equals(StatisticType.UNMODIFIED)){
                v = Messages.get("Graph_Legend_Result")+":";
                v += info.getVariableName();
                return v;
            } else {
                v = Messages.get("Graph_Legend_Result")+":";
                // String.valueOf turns a null result name into the text null instead of throwing.
                v = v.concat(String.valueOf(info.getResultName(true)));
                return v;
            }
        }
        // Shared tail for run, trial, forecast and depth-area. It is appended to the type part
        // with a leading space: first the series' location as the element, then the result name.
        v = v.concat(" " + Messages.get("Graph_Legend_Element")+":");
        v = v.concat(String.valueOf(_timeSeries.location));
        v = v.concat(" " + Messages.get("Graph_Legend_Result")+":");
        // These compute types pass false to getResultName, while Monte Carlo and modified ensemble
        // results pass true. Through String.valueOf, a null result name becomes the text null.
        v = v.concat(String.valueOf(info.getResultName(false)));
        return v;
    }
    
}
