package hms.model.met.band;

/** SKELETON */
public class BandSnowController extends SnowController {

}
