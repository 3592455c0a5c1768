/*
 * Collects the parameters of one failure-surface result through chained setters and turns them
 * into a circular, polyline or spiral surface object, or fills the builder from an XML element of
 * the kind the surfaces' own exportToXML writes. Each build call creates a fresh private
 * implementation. buildSurface checks and copies the shared fields, buildSlicedSurface adds
 * lambda, mu and an empty slice list for circles and polylines, and the typed build method checks
 * its own fields; a missing required value throws IllegalArgumentException. Unset doubles are held
 * as NaN and an unset surface number as zero. Built surfaces load slices and reinforcement
 * stresses lazily: the first getter call, under lockObject, runs a decoding task through a
 * TaskDialog and hands that task the surface itself.
 */
package evrilio.talren.business.result;

import java.awt.Shape;
import java.awt.geom.Path2D;

import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.EndMode;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Point;
import evrilio.talren.gui.task.ReinforcementStressDecodingTask;
import evrilio.talren.gui.task.SliceDecodingTask;
import evrilio.talren.gui.task.TaskDialog;

public class FailureSurfaceBuilder {
    
    /** Parametr 'stabilityResultManager'. */
    private StabilityResultManager stabilityResultManager=null;
    
    /** Parametr 'surfaceNumber'. */
    private int surfaceNumber=0;
    
    /** Parametr 'inputConstructionPoint'. */
    private ImmutablePoint inputConstructionPoint=null;
    
    /** Parametr 'outputConstructionPoint'. */
    private ImmutablePoint outputConstructionPoint=null;
    
    /** Parametr 'soilF'. */
    private double soilF=Double.NaN;
    
    /** Parametr 'loadF'. */
    private double loadF=Double.NaN;
    
    /** Parametr 'totalF'. */
    private double totalF=Double.NaN;
    
    /** Parametr 'FError'. */
    private FError fError=null;
    
    /** Parametr 'fErrorPersonalized'. */
    private boolean fErrorPersonalized=false;
    
    /** Parametr 'skinSurface'. */
    private boolean skinSurface=false;
    
    /** Parametr 'constructionPoints'. */
    private Sequence<ImmutablePoint> constructionPoints=null;
    
    /** Parametr 'lambda'. */
    private double lambda=Double.NaN;
    
    /** Parametr 'mu'. */
    private double mu=Double.NaN;
    
    /** Parametr 'rootCount'. */
    private int rootCount=0;
    
    /** Parametre 'center'. */
    private ImmutablePoint center=null;
        
    /** Parametr 'radius'. */
    private double radius=Double.NaN;
    
    /** Parametr 'drivingMoment'. */
    private double drivingMoment=Double.NaN;
    
    /** Parametr 'intersection'. */
    private boolean intersection=false;
    
    /** Parametr 'surfacePointCount'. */
    private int surfacePointCount=0;
    
    /** Parametr 'pole'. */
    private ImmutablePoint pole=null;
    
    /** Parametr 'centerAngle'. */
    private double centerAngle=Double.NaN;
    
    /** Parametr 'accuracyOnRadius'. */
    private double accuracyOnRadius=Double.NaN;
    
    /** Prywatny domyœlny konstruktor. */
    private FailureSurfaceBuilder() {}
    
    /**
     * Ustawia menad¿era wyników obliczeñ stateczenoœci.
     * 
     * @param stabilityResultManager
     *   Menad¿er wyników obliczeñ stateczenoœci.
     * @return
     *   Obiekt buildera powierzchni poœlizgu.
     */
    public FailureSurfaceBuilder setStabilityResultManager(StabilityResultManager stabilityResultManager) {
        // Required: buildSurface throws when this is still null, and sliced surfaces and
        // getFailureShape later ask it for the situation and project.
        this.stabilityResultManager=stabilityResultManager;
        return this;
    }
    
    /**
     * Ustawia numer powierzchni poœlizgu.
     * 
     * @param surfaceNumber
     *   Numer powierzchni poœlizgu.
     * @return
     *   Obiekt buildera powierzchni poœlizgu.
     */
    public FailureSurfaceBuilder setSurfaceNumber(int surfaceNumber) {
        // Zero doubles as "not set", so buildSurface rejects a surface numbered 0; the XML factory
        // always passes 1.
        this.surfaceNumber=surfaceNumber;
        return this;
    }
    
    /**
     * Ustawia wejœciowy punkt konstrukcyjny powierzchni poœlizgu.
     * 
     * @param inputConstructionPoint
     *   Wejœciowy punkt konstrukcyjny powierzchni poœlizgu.
     * @return
     *   Obiekt buildera powierzchni poœlizgu.
     */
    public FailureSurfaceBuilder setInputConstructionPoint(ImmutablePoint inputConstructionPoint) {
        // Required by every build method; it is also the first point of getAllConstructionPoints
        // and the spiral's fallback pole test.
        this.inputConstructionPoint=inputConstructionPoint;
        return this;
    }
    
    /**
     * Ustawia wyjœciowy punkt konstrukcyjny powierzchni poœlizgu.
     * 
     * @param outputConstructionPoint
     *   Wyjœciowy punkt konstrukcyjny powierzchni poœlizgu.
     * @return
     *   Obiekt buildera powierzchni poœlizgu.
     */
    public FailureSurfaceBuilder setOutputConstructionPoint(ImmutablePoint outputConstructionPoint) {
        // Required by every build method; it is the last point of getAllConstructionPoints.
        this.outputConstructionPoint=outputConstructionPoint;
        return this;
    }
    
    /**
     * Ustawia wspó³czynnik stateczenoœci na si³y masowe.
     * 
     * @param soilF
     *   Wspó³czynnik stateczenoœci na si³y masowe.
     * @return
     *   Obiekt buildera powierzchni poœlizgu.
     */
    public FailureSurfaceBuilder setSoilF(double soilF) {
        // May stay NaN only for skin surfaces; for any other surface buildSurface throws while it
        // is NaN.
        this.soilF=soilF;
        return this;
    }
    
    /**
     * Ustawia wspó³czynnik stateczenoœci na si³y zewnêtrzne.
     * 
     * @param loadF
     *   Wspó³czynnik stateczenoœci na si³y zewnêtrzne.
     * @return
     *   Obiekt buildera powierzchni poœlizgu.
     */
    public FailureSurfaceBuilder setLoadF(double loadF) {
        // Same rule as soilF: NaN is accepted only when skinSurface is true.
        this.loadF=loadF;
        return this;
    }
    
    /**
     * Ustawia ca³kowity wspó³czynnik stateczenoœci.
     * 
     * @param totalF
     *   Ca³kowity wspó³czynnik stateczenoœci.
     * @return
     *   Obiekt buildera powierzchni poœlizgu.
     */
    public FailureSurfaceBuilder setTotalF(double totalF) {
        // Same NaN rule as soilF; for non-skin surfaces it is also the input FError.getFError
        // receives when no error was set explicitly.
        this.totalF=totalF;
        return this;
    }
    
    /**
     * Ustawia b³¹d wyznaczenia wspó³czynnika stateczenoœci.
     * 
     * @param fError
     *   B³¹d wyznaczenia wspó³czynnika stateczenoœci.
     * @return
     *   Obiekt buildera powierzchni poœlizgu.
     */
    public FailureSurfaceBuilder setFError(FError fError) {
        // Stores the value as given, null included.
        this.fError=fError;
        // Marks the error as chosen by the caller, so buildSurface copies this value, even null,
        // and does not derive one from totalF.
        this.fErrorPersonalized=true;
        return this;
    }
    
    /**
     * Ustawia, czy jest to powierzchnia poœlizgu wzd³u¿ warstw ci¹g³ych.
     * 
     * @param skinSurface
     *   Czy jest to powierzchnia poœlizgu wzd³u¿ warstw ci¹g³ych.
     * @return
     *   Obiekt buildera powierzchni poœlizgu.
     */
    public FailureSurfaceBuilder setSkinSurface(boolean skinSurface) {
        // Set this before building, since it decides which NaN checks buildSurface,
        // buildSlicedSurface and the typed build methods apply.
        this.skinSurface=skinSurface;
        return this;
    }
    
    /**
     * Ustawia listê punktów konstrukcyjnych powierzchni poœlizgu.
     * 
     * @param constructionPoints
     *   Lista punktów konstrukcyjnych powierzchni poœlizgu.
     * @return
     *   Obiekt buildera powierzchni poœlizgu.
     */
    public FailureSurfaceBuilder setConstructionPoints(Sequence<ImmutablePoint> constructionPoints) {
        // Stored by reference and passed on unchanged, so every surface built from this builder
        // holds the same sequence object; the surfaces' getters return cloneSequence results of
        // it.
        this.constructionPoints=constructionPoints;
        return this;
    }
    
    /**
     * Ustawia 'lambda'.
     * 
     * @param lambda
     *   Parametr 'lambda'.
     * @return
     *   Obiekt buildera powierzchni poœlizgu.
     */
    public FailureSurfaceBuilder setLambda(double lambda) {
        // Required only for non-skin surfaces whose situation uses the PERTURBATIONS calculation
        // method; otherwise NaN is copied as is.
        this.lambda=lambda;
        return this;
    }
    
    /**
     * Ustawia 'mu'.
     * 
     * @param mu
     *   Parametr 'mu'.
     * @return
     *   Obiekt buildera powierzchni poœlizgu.
     */
    public FailureSurfaceBuilder setMu(double mu) {
        // Same requirement as lambda, checked in buildSlicedSurface.
        this.mu=mu;
        return this;
    }
    
    /**
     * Ustawia 'rootCount'.
     * 
     * @param rootCount
     *   Parametr 'rootCount'.
     * @return
     *   Obiekt buildera powierzchni poœlizgu.
     */
    public FailureSurfaceBuilder setRootCount(int rootCount) {
        // Copied to sliced surfaces without a check; it stays zero when never set.
        this.rootCount=rootCount;
        return this;
    }
    
    /**
     * Ustawia œrodek powierzchni kolistej.
     * 
     * @param center
     *   Œrodek powierzchni kolistej.
     * @return
     *   Obiekt buildera powierzchni poœlizgu.
     */
    public FailureSurfaceBuilder setCenter(ImmutablePoint center) {
        // Required only by buildCircle; the other build methods ignore it.
        this.center=center;
        return this;
    }
    
    /**
     * Ustawia promieñ powierzchni kolistej.
     * 
     * @param radius
     *   Promieñ powierzchni kolistej.
     * @return
     *   Obiekt buildera powierzchni poœlizgu.
     */
    public FailureSurfaceBuilder setRadius(double radius) {
        // Required by buildCircle for skin surfaces too, unlike the driving moment.
        this.radius=radius;
        return this;
    }
    
    /**
     * Ustawia moment sprawczy dla powierzchni kolistej lub spiralnej.
     * 
     * @param drivingMoment
     *   Moment sprawczy dla powierzchni kolistej lub spiralnej.
     * @return
     *   Obiekt buildera powierzchni poœlizgu.
     */
    public FailureSurfaceBuilder setDrivingMoment(double drivingMoment) {
        // Used by circles and spirals; both throw on NaN unless the surface is a skin surface.
        this.drivingMoment=drivingMoment;
        return this;
    }
    
    /**
     * Ustawia, czy dane przeciêcie i przedzia³ s¹ dostêpne dla powierzchni kolistej.
     * 
     * @param intersection
     *   Czy dane przeciêcie i przedzia³ s¹ dostêpne dla powierzchni kolistej.
     * @return
     *   Obiekt buildera powierzchni poœlizgu.
     */
    public FailureSurfaceBuilder setIntersection(boolean intersection) {
        // Copied to circles without a check and defaults to false.
        this.intersection=intersection;
        return this;
    }
    
    /**
     * Ustawia liczbê punktów powierzchni dla powierzchni wielobocznej.
     * 
     * @param surfacePointCount
     *   Liczba punktów powierzchni dla powierzchni wielobocznej.
     * @return
     *   Obiekt buildera powierzchni poœlizgu.
     */
    public FailureSurfaceBuilder setSurfacePointCount(int surfacePointCount) {
        // Copied to polylines without a check and defaults to zero.
        this.surfacePointCount=surfacePointCount;
        return this;
    }
    
    /**
     * Ustawia biegun spiralnej powierzchni poœlizgu.
     * 
     * @param pole
     *   Biegun spiralnej powierzchni poœlizgu.
     * @return
     *   Obiekt buildera powierzchni poœlizgu.
     */
    public FailureSurfaceBuilder setPole(ImmutablePoint pole) {
        // Required by buildSpiral, which swaps a pole equal to the input construction point for
        // the midpoint of the two end points.
        this.pole=pole;
        return this;
    }
    
    /**
     * Ustawia k¹t œrodkowy spirali.
     * 
     * @param centerAngle
     *   K¹t œrodkowy spirali.
     * @return
     *   Obiekt buildera powierzchni poœlizgu.
     */
    public FailureSurfaceBuilder setCenterAngle(double centerAngle) {
        // Required by buildSpiral even for skin surfaces.
        this.centerAngle=centerAngle;
        return this;
    }
    
    /**
     * Ustawia dok³adnoœæ obliczeñ promieni spirali.
     * 
     * @param accuracyOnRadius
     *   Dok³adnoœæ obliczeñ promieni spirali.
     * @return
     *   Obiekt buildera powierzchni poœlizgu.
     */
    public FailureSurfaceBuilder setAccuracyOnRadius(double accuracyOnRadius) {
        // Optional: buildSpiral copies it without a check, so NaN passes through to the surface.
        this.accuracyOnRadius=accuracyOnRadius;
        return this;
    }
    
    /**
     * Buduje powierzchniê poœlizgu.
     * 
     * @param impl
     *   Budowana powierzchnia poœlizgu.
     */
    private void buildSurface(FailureSurfaceImpl impl) {
        // The checks run in this order and throw on the first missing value; the impl is then
        // unreachable, so a half-filled object never leaves the builder.
        if (stabilityResultManager==null) {
            throw new IllegalArgumentException("Stability result manager must be not null");
        }
        impl.stabilityResultManager=stabilityResultManager;
        
        // A surface number of zero is the field's initial value, so this rejects a builder on
        // which setSurfaceNumber was never called, or was called with 0.
        if (surfaceNumber==0) {
            throw new IllegalArgumentException("Surface number must be specified");
        }
        impl.surfaceNumber=surfaceNumber;
        
        if (inputConstructionPoint==null) {
            throw new IllegalArgumentException("Input construction point must be not null");
        }
        impl.inputConstructionPoint=inputConstructionPoint;
        
        if (outputConstructionPoint==null) {
            throw new IllegalArgumentException("Output construction point must be not null");
        }
        impl.outputConstructionPoint=outputConstructionPoint;
        
        // Skin surfaces may carry no stability factors, so the three NaN checks only apply when
        // skinSurface is false; the value, NaN or not, is copied either way.
        if (skinSurface==false && Double.isNaN(soilF)) {
            throw new IllegalArgumentException("Soil F must be specified");
        }
        impl.soilF=soilF;
        
        if (skinSurface==false && Double.isNaN(loadF)) {
            throw new IllegalArgumentException("Load F must be specified");
        }
        impl.loadF=loadF;
        
        if (skinSurface==false && Double.isNaN(totalF)) {
            throw new IllegalArgumentException("Total F must be specified");
        }
        impl.totalF=totalF;
        
        // Skin surfaces get no FError at all, leaving the impl field at null, which
        // getFailureShape reads as "no error".
        if (skinSurface==false) {
            // An explicit setFError call wins even with a null argument; only without one is the
            // error derived from totalF, which is known to be a number here because of the check
            // above.
            if (fErrorPersonalized) {
                impl.fError=fError;
            }
            else {
                impl.fError=FError.getFError(totalF);
            }
        }
        
        impl.skinSurface=skinSurface;
        
        // Starts each surface with its own empty list and the read flag off, so the first
        // reinforcement-stress getter call triggers decoding.
        impl.reinforcementStresses=new SmartList<ReinforcementStress<?>>();
        impl.reinforcementStressesRead=false;
        
        // Checked last, so a builder missing both the input point and this list reports the input
        // point first.
        if (constructionPoints==null) {
            throw new IllegalArgumentException("Calculation points must be not null");
        }
        impl.constructionPoints=constructionPoints;
    }
    
    /**
     * Buduje sekcjonowan¹ powierzchniê poœlizgu.
     * 
     * @param impl
     *   Budowana sekcjonowana powierzchnia poœlizgu.
     */
    private void buildSlicedSurface(SlicedFailureSurfaceImpl impl) {
        // Budowanie powierzchni.
        buildSurface(impl);
        
        // stabilityResultManager is known to be non-null here because buildSurface has already
        // run; calling this check earlier could throw NullPointerException instead of the intended
        // message.
        if (
            skinSurface==false &&
            (stabilityResultManager.getSituation().getCalculationMethod()==CalculationMethod.PERTURBATIONS) &&
            Double.isNaN(lambda)
        ) {
            throw new IllegalArgumentException("Lambda must be specified");
        }
        impl.lambda=lambda;
        
        if (
            skinSurface==false &&
            (stabilityResultManager.getSituation().getCalculationMethod()==CalculationMethod.PERTURBATIONS) &&
            Double.isNaN(mu)
        ) {
            throw new IllegalArgumentException("Mu must be specified");
        }
        // Copied even when NaN, for instance for skin surfaces or other calculation methods;
        // getRelevance then yields NaN.
        impl.mu=mu;
        
        impl.rootCount=rootCount;
        
        // A fresh empty slice list with the read flag off makes the first getSlices, getSlice or
        // getSliceCount call run the slice decoding task.
        impl.slices=new SmartList<Slice>();
        impl.slicesRead=false;
    }
    
    /**
     * Tworzy powierzchniê poœlizgu kolistego.
     * 
     * @return
     *   Powierzchnia poœlizgu kolistego.
     */
    public FailureCircle buildCircle() {
        // Shared and sliced checks run before the circle's own, so a missing common field is
        // reported ahead of a missing center or radius.
        FailureCircleImpl impl=new FailureCircleImpl();
        
        buildSlicedSurface(impl);
        
        if (center==null) {
            throw new IllegalArgumentException("Center must be not null");
        }
        impl.center=center;
        
        if (Double.isNaN(radius)) {
            throw new IllegalArgumentException("Radius must be specified");
        }
        impl.radius=radius;
        
        // Required for circles only when they are not skin surfaces; the radius check above
        // applies to every circle.
        if (skinSurface==false && Double.isNaN(drivingMoment)) {
            throw new IllegalArgumentException("Driving moment must be specified");
        }
        impl.drivingMoment=drivingMoment;
        
        impl.intersection=intersection;
        
        return impl;
    }
    
    /**
     * Tworzy powierzchniê poœlizgu wieloœciennego.
     * 
     * @return
     *   Powierzchnia poœlizgu wieloœciennego.
     */
    public FailurePolyline buildPolyline() {
        // Polylines add only surfacePointCount to the sliced fields, and it is not validated.
        FailurePolylineImpl impl=new FailurePolylineImpl();
        
        buildSlicedSurface(impl);
        
        impl.surfacePointCount=surfacePointCount;
        
        return impl;
    }
    
    /**
     * Tworzy powierzchniê poœlizgu spiralnego.
     * 
     * @return
     *   Powierzchnia poœlizgu spiralnego.
     */
    public FailureSpiral buildSpiral() {
        // Spirals skip buildSlicedSurface, so they get no lambda, mu, root count or slice list and
        // are never blocked by the PERTURBATIONS checks.
        FailureSpiralImpl impl=new FailureSpiralImpl();
        
        buildSurface(impl);
        
        if (pole==null) {
            throw new IllegalArgumentException("Pole must be not null");
        }
        
        // ImmutablePoint.equals decides the match; with input (0,0) and output (4,2) the stored
        // pole becomes (2,1).
        if (pole.equals(inputConstructionPoint)) {
            impl.pole=new ImmutablePoint(
                (inputConstructionPoint.getX()+outputConstructionPoint.getX())/2.0,
                (inputConstructionPoint.getY()+outputConstructionPoint.getY())/2.0
            );
        }
        else {
            // Any other pole, including one equal to the output point, is kept unchanged.
            impl.pole=pole;
        }
        
        if (skinSurface==false && Double.isNaN(drivingMoment)) {
            throw new IllegalArgumentException("Driving moment must be specified");
        }
        impl.drivingMoment=drivingMoment;
        
        // NaN is the unset marker, so a centre angle of 0.0 passes this check.
        if (Double.isNaN(centerAngle)) {
            throw new IllegalArgumentException("Center angle must be specified");
        }
        impl.centerAngle=centerAngle;
        
        impl.accuracyOnRadius=accuracyOnRadius;
        
        return impl;
    }
    
    /**
     * Tworzy obiekt budowniczego powierzchni poœlizgu.
     * 
     * @return
     *   Obiekt budowniczego powierzchni poœlizgu.
     */
    public static FailureSurfaceBuilder builder() {
        // Every builder starts with nulls, zeros, NaNs and false, and each build method reads the
        // fields as they stand at that moment, so one builder can produce several surfaces.
        return new FailureSurfaceBuilder();
    }
    
    /**
     * Tworzy obiekt budowniczego powierzchni poœlizgu na podstawie elementu XML.
     * 
     * @param element
     *   Element XML, z którego powierzchnia poœlizgu ma zostaæ utworzona.
     * @param stabilityResultManager
     *   Menad¿er wyników obliczeñ stateczenoœci.
     * @return
     *   Obiekt budowniczego powierzchni poœlizgu.
     */
    public static FailureSurfaceBuilder builder(SmartElement element, StabilityResultManager stabilityResultManager) {
        // Tworzenie budowniczego powierzchni poœlizgu.
        FailureSurfaceBuilder builder=
            builder().
            setStabilityResultManager(stabilityResultManager).
            setSurfaceNumber(1).
            setInputConstructionPoint(
                new ImmutablePoint(
                    XMLUtils.importPointFromXML(element.getChild2("inputConstructionPoint"))
                )
            ).
            setOutputConstructionPoint(
                new ImmutablePoint(
                    XMLUtils.importPointFromXML(element.getChild2("outputConstructionPoint"))
                )
            ).
            setSoilF(element.<Double>getAttributeValue2(XMLExportablePrototype.DOUBLE,"soilF")).
            setLoadF(element.<Double>getAttributeValue2(XMLExportablePrototype.DOUBLE,"loadF")).
            setTotalF(element.<Double>getAttributeValue2(XMLExportablePrototype.DOUBLE,"totalF")).
            setSkinSurface(
                element.<Boolean>getAttributeValue2(XMLExportablePrototype.BOOLEAN,"skinSurface",false)
            );
            
        // Construction points are read in document order, which keeps the order exportToXML wrote
        // them in and therefore the segment order used by getLength and getFailureShape.
        List2<ImmutablePoint> constructionPoints=new SmartList<ImmutablePoint>();
        for (
            SmartElement constructionPointElement : element.getChildren2("constructionPoint")
        ) {
            constructionPoints.add(
                new ImmutablePoint(
                    XMLUtils.importPointFromXML(constructionPointElement)
                )
            );
        }
        // The list built here is handed over without a copy, so the surface keeps this SmartList
        // instance.
        builder.setConstructionPoints(constructionPoints);
        
        // Dodawanie szczególnych parametrów powierzchni poœlizgu.
        if (
            element.getAttributeValue2("type").equals("FailureCircle") ||
            element.getAttributeValue2("type").equals("FailureCircleImpl")
        ) {
            // Accepts both the interface name and the implementation name; exportToXML writes
            // "FailureCircleImpl". The intersection flag falls back to the "interval" attribute
            // when "intersection" is absent.
            builder.
                setLambda(element.<Double>getAttributeValue2(XMLExportablePrototype.DOUBLE,"lambda")).
                setMu(element.<Double>getAttributeValue2(XMLExportablePrototype.DOUBLE,"mu")).
                setRootCount(element.<Integer>getAttributeValue2(XMLExportablePrototype.INTEGER,"rootCount")).
                setCenter(
                    new ImmutablePoint(
                        XMLUtils.importPointFromXML(element.getChild2("center"))
                    )
                ).
                setRadius(element.<Double>getAttributeValue2(XMLExportablePrototype.DOUBLE,"radius")).
                setDrivingMoment(element.<Double>getAttributeValue2(XMLExportablePrototype.DOUBLE,"drivingMoment")).
                setIntersection(
                    element.<Boolean>getAttributeValue2(
                        XMLExportablePrototype.BOOLEAN,
                        "intersection",
                        element.<Boolean>getAttributeValue2(
                            XMLExportablePrototype.BOOLEAN,
                            "interval"
                        )
                    )
                );
        }
        else if (
            element.getAttributeValue2("type").equals("FailurePolyline") ||
            element.getAttributeValue2("type").equals("FailurePolylineImpl")
        ) {
            // Polyline elements carry the same sliced attributes as circles plus
            // surfacePointCount.
            builder.
                setLambda(element.<Double>getAttributeValue2(XMLExportablePrototype.DOUBLE,"lambda")).
                setMu(element.<Double>getAttributeValue2(XMLExportablePrototype.DOUBLE,"mu")).
                setRootCount(element.<Integer>getAttributeValue2(XMLExportablePrototype.INTEGER,"rootCount")).
                setSurfacePointCount(
                    element.<Integer>getAttributeValue2(XMLExportablePrototype.INTEGER,"surfacePointCount")
                );
        }
        else {
            // Any other type value is read as a spiral, including "FailureSpiralImpl" from the
            // spiral's exportToXML; accuracyOnRadius defaults to NaN when the attribute is
            // missing.
            builder.
                setPole(
                    new ImmutablePoint(
                        XMLUtils.importPointFromXML(element.getChild2("pole"))
                    )
                ).
                setDrivingMoment(element.<Double>getAttributeValue2(XMLExportablePrototype.DOUBLE,"drivingMoment")).
                setCenterAngle(element.<Double>getAttributeValue2(XMLExportablePrototype.DOUBLE, "centerAngle")).
                setAccuracyOnRadius(
                    element.<Double>getAttributeValue2(
                        XMLExportablePrototype.DOUBLE,
                        "accuracyOnRadius",
                        Double.NaN
                    )
                );
        }
        
        // The builder is returned unbuilt; the caller must pick the build method that matches the
        // type attribute, since the other methods check fields this element did not set.
        return builder;
    }
    
    /** Abstrakcyjna implementacja interfejsu FailureSurface. */
    private static abstract class FailureSurfaceImpl implements FailureSurface {
        
        /** Parametr 'stabilityResultManager'. */
        protected StabilityResultManager stabilityResultManager;
        
        /** Parametr 'surfaceNumber'. */
        protected int surfaceNumber;
        
        /** Parametr 'inputConstructionPoint'. */
        protected ImmutablePoint inputConstructionPoint;
        
        /** Parametr 'outputConstructionPoint'. */
        protected ImmutablePoint outputConstructionPoint;
        
        /** Parametr 'soilF'. */
        protected double soilF;
        
        /** Parametr 'loadF'. */
        protected double loadF;
        
        /** Parametr 'totalF'. */
        protected double totalF;
        
        /** Parametr 'FError'. */
        protected FError fError;
        
        /** Parametr 'skinSurface'. */
        protected boolean skinSurface;
        
        /** Parametr 'reinforcementStresses'. */
        protected Sequence<ReinforcementStress<?>> reinforcementStresses;
        
        /** Parametr 'reinforcementStressesRead'. */
        protected boolean reinforcementStressesRead;
        
        /** Parametr 'constructionPoints'. */
        protected Sequence<ImmutablePoint> constructionPoints;
        
        /** Obiekt, na którym bêdzie synchronizowany dostêp do zasobów. */
        protected final Object lockObject=new Object();
        
        /**
         * Returns the manager that buildSurface stored; the lazy decoding tasks and
         * getFailureShape go through the same object.
         */
        @Override
        public StabilityResultManager getStabilityResultManager() {
            return stabilityResultManager;
        }
        
        @Override
        public int getSurfaceNumber() {
            return surfaceNumber;
        }
        
        @Override
        public ImmutablePoint getInputConstructionPoint() {
            return inputConstructionPoint;
        }
        
        @Override
        public ImmutablePoint getOutputConstructionPoint() {
            return outputConstructionPoint;
        }
        
        @Override
        public double getSoilF() {
            return soilF;
        }
        
        @Override
        public double getLoadF() {
            return loadF;
        }
        
        @Override
        public double getTotalF() {
            return totalF;
        }
        
        /**
         * Null for every skin surface and for surfaces whose explicit error was null.
         */
        @Override
        public FError getFError() {
            return fError;
        }
        
        @Override
        public boolean isSkinSurface() {
            return skinSurface;
        }
        
        /**
         * Holding lockObject means only one thread at a time checks the flag and starts decoding;
         * the TaskDialog gets a ReinforcementStressDecodingTask that receives this surface, and
         * once setReinforcementStresses has set the flag, later calls skip it.
         */
        @Override
        public Sequence<ReinforcementStress<?>> getReinforcementStresses() {
            synchronized (lockObject) {
                if (reinforcementStressesRead == false) {
                    new TaskDialog(
                        EndMode.ALWAYS_CLOSE,
                        new ReinforcementStressDecodingTask(stabilityResultManager, false, surfaceNumber, this)
                    );
                }
                // The list itself stays private; the caller gets cloneSequence of it, and if
                // decoding stored nothing, that is a clone of the empty list from buildSurface.
                return reinforcementStresses.cloneSequence();
            }
        }
        
        /**
         * Same lazy-loading path as getReinforcementStresses, but the element comes straight from
         * the stored sequence without a clone.
         */
        @Override
        public ReinforcementStress getReinforcementStress(int index) {
            synchronized (lockObject) {
                if (reinforcementStressesRead == false) {
                    new TaskDialog(
                        EndMode.ALWAYS_CLOSE,
                        new ReinforcementStressDecodingTask(stabilityResultManager, false, surfaceNumber, this)
                    );
                }
                return reinforcementStresses.get(index);
            }
        }
        
        /**
         * Even asking for the count triggers decoding on first use, so a count of zero can only
         * mean decoding ran and found nothing.
         */
        @Override
        public int getReinforcementStressCount() {
            synchronized (lockObject) {
                if (reinforcementStressesRead == false) {
                    new TaskDialog(
                        EndMode.ALWAYS_CLOSE,
                        new ReinforcementStressDecodingTask(stabilityResultManager, false, surfaceNumber, this)
                    );
                }
                return reinforcementStresses.size();
            }
        }
        
        /**
         * This is the entry point for the decoding task's result: it replaces the list and sets
         * the read flag, so the stored sequence is the one passed in.
         */
        @Override
        public void setReinforcementStresses(Sequence<ReinforcementStress<?>> reinforcementStresses) {
            this.reinforcementStresses = reinforcementStresses;
            this.reinforcementStressesRead = true;
        }
        
        /**
         * Lets callers see whether calling a reinforcement getter would start decoding.
         */
        @Override
        public boolean areReinforcementStressesRead() {
            return reinforcementStressesRead;
        }
        
        /**
         * Returns only the inner points, without the input and output end points.
         */
        @Override
        public Sequence<ImmutablePoint> getConstructionPoints() {
            return constructionPoints.cloneSequence();
        }
        
        /**
         * Builds the full ordered path: input point, inner points, output point; with an empty
         * inner list it has exactly two points.
         */
        @Override
        public Sequence<ImmutablePoint> getAllConstructionPoints() {
            List2<ImmutablePoint> allConstructionPoints=new SmartList<ImmutablePoint>();
            allConstructionPoints.add2(inputConstructionPoint);
            for (ImmutablePoint point : constructionPoints) {
                allConstructionPoints.add(point);
            }
            allConstructionPoints.add(outputConstructionPoint);
            return allConstructionPoints.cloneSequence();
        }
        
        /**
         * Sums the straight segment lengths along getAllConstructionPoints; for (0,0), (3,4),
         * (6,8) that is 5 + 5 = 10.
         */
        @Override
        public double getLength() {
            double length=0;
            Sequence<ImmutablePoint> allConstructionPoints=getAllConstructionPoints();
            for (int i=1; i<allConstructionPoints.size(); i++) {
                length+=allConstructionPoints.get(i-1).distance(allConstructionPoints.get(i));
            }
            return length;
        }
        
        /**
         * A surface carrying an FError has no shape; skin surfaces and surfaces with a null error
         * are drawn.
         */
        @Override
        public Shape getFailureShape() {
            // Je¿eli powierzchnia poœlizgu ma b³¹d wyznaczenia wspó³czynnika stateczenoœci, to zwracany jest null.
            if (fError != null) {
                return null;
            }

            // The path traces the surface from input to output point, rises to one unit above the
            // highest project point, runs back over the input X and closes.
            Path2D path = new Path2D.Double();
            
            int pointNumber = 0;
            Sequence<ImmutablePoint> allConstructionPoints = getAllConstructionPoints();
            // The first point starts the path and each later point adds a straight segment;
            // pointNumber ends up as the number of points drawn.
            for (ImmutablePoint constructionPoint : allConstructionPoints) {
                if (pointNumber == 0) {
                    path.moveTo(constructionPoint.getX(), constructionPoint.getY());
                }
                else {
                    path.lineTo(constructionPoint.getX(), constructionPoint.getY());
                }
                pointNumber++;
            }
            
            // Wyznaczanie najwy¿szej rzêdnej punktów projektu.
            double maxY = -1e100;
            // The highest Y of all project points sets the top edge; if the project has no points,
            // maxY stays at -1e100.
            for (Point point : stabilityResultManager.getSituation().getStage().getProject().getPoints()) {
                if (point.getY() > maxY) {
                    maxY = point.getY();
                }
            }
            
            if (pointNumber == 0) {
                path.moveTo(allConstructionPoints.getLast().getX(), maxY + 1.0);
            }
            else {
                // Example: surface (0,5), (3,1), (6,4) and highest project point Y = 10 give the
                // corners (6,11) and (0,11) before closing back to (0,5).
                path.lineTo(allConstructionPoints.getLast().getX(), maxY + 1.0);
            }
            path.lineTo(allConstructionPoints.getFirst().getX(), maxY + 1.0);
            
            // closePath adds the last edge from (first X, maxY + 1) back down to the input point,
            // so the shape is closed.
            path.closePath();
            
            return path;
        }
        
    }
    
    /** Abstrakcyjna implementacja interfejsu SlicedFailureSurface. */
    private static abstract class SlicedFailureSurfaceImpl extends FailureSurfaceImpl implements SlicedFailureSurface {
        
        /** Parametr 'lambda'. */
        protected double lambda;
        
        /** Parametr 'mu'. */
        protected double mu;
        
        /** Parametr 'rootCount'. */
        protected int rootCount;
        
        /** Lista pasków. */
        protected Sequence<Slice> slices;
        
        /** Parametr 'slicesRead'. */
        protected boolean slicesRead;
        
        /** Domyœlny prywatny konstruktor. */
        private SlicedFailureSurfaceImpl() {}
        
        @Override
        public double getLambda() {
            return lambda;
        }
        
        @Override
        public double getMu() {
            return mu;
        }
        
        /**
         * Equals exp(-(|lambda - 1| + |mu|)), so it is 1 for lambda = 1 and mu = 0 and falls
         * toward 0 as either strays; lambda 1.5 and mu 0.5 give exp(-1), about 0.368. NaN lambda
         * or mu gives NaN.
         */
        @Override
        public double getRelevance() {
            return 1.0/(Math.exp(Math.abs(lambda-1.0))*Math.exp(Math.abs(mu)));
        }
        
        @Override
        public int getRootCount() {
            return rootCount;
        }
        
        /**
         * Lazy loading like the reinforcement stresses: under lockObject a SliceDecodingTask
         * receiving this surface runs through a TaskDialog when slicesRead is false, then a clone
         * of the stored list is returned.
         */
        @Override
        public Sequence<Slice> getSlices() {
            synchronized (lockObject) {
                if (slicesRead==false) {
                    new TaskDialog(
                        EndMode.ALWAYS_CLOSE,
                        new SliceDecodingTask(stabilityResultManager,false,surfaceNumber,this)
                    );
                }
                return slices.cloneSequence();
            }
        }
        
        /**
         * Index rules are those of the stored sequence's get; the first call may start decoding as
         * in getSlices.
         */
        @Override
        public Slice getSlice(int index) {
            synchronized (lockObject) {
                if (slicesRead==false) {
                    new TaskDialog(
                        EndMode.ALWAYS_CLOSE,
                        new SliceDecodingTask(stabilityResultManager,false,surfaceNumber,this)
                    );
                }
                return slices.get(index);
            }
        }
        
        /**
         * Triggers slice decoding on first use just like the other slice getters.
         */
        @Override
        public int getSliceCount() {
            synchronized (lockObject) {
                if (slicesRead==false) {
                    new TaskDialog(
                        EndMode.ALWAYS_CLOSE,
                        new SliceDecodingTask(stabilityResultManager,false,surfaceNumber,this)
                    );
                }
                return slices.size();
            }
        }
        
        /**
         * The decoding task's way back in: the list is replaced and slicesRead is set, so later
         * getter calls skip the task.
         */
        @Override
        public void setSlices(Sequence<Slice> slices) {
            this.slices=slices;
            this.slicesRead=true;
        }
        
        @Override
        public boolean areSlicesRead() {
            return slicesRead;
        }
        
    }
    
    /** Klasa implementujaca powierzchniê poœlizgu kolistego. */
    private static class FailureCircleImpl extends SlicedFailureSurfaceImpl implements FailureCircle {
        
        /** Parametr 'center'. */
        private ImmutablePoint center;
        
        /** Parametr 'radius'. */
        private double radius;
        
        /** Parametr 'drivingMoment'. */
        private double drivingMoment;
        
        /** Parametr 'intersection'. */
        private boolean intersection;
        
        /** Domyœlny prywatny konstruktor; tworzy nowy obiekt klasy FailureCircleImpl. */
        private FailureCircleImpl() {}
        
        @Override
        public ImmutablePoint getCenter() {
            return center;
        }
        
        @Override
        public double getRadius() {
            return radius;
        }
        
        @Override
        public double getDrivingMoment() {
            return drivingMoment;
        }
        
        @Override
        public boolean hasIntersection() {
            return intersection;
        }
        
        /**
         * The type attribute is the simple class name "FailureCircleImpl", which the circle branch
         * of builder(element, manager) recognises.
         */
        @Override
        public SmartElement exportToXML(String elementName) {
            SmartElement element=new DefaultSmartElement(elementName);
            element.setAttribute2(
                "type",
                FailureCircleImpl.class.getSimpleName()
            );
            // Points go in as child elements and scalars as attributes, matching the getChild2 and
            // getAttributeValue2 names read back by the XML builder.
            element.addContent2(XMLUtils.exportToXML(inputConstructionPoint,"inputConstructionPoint"));
            element.addContent2(XMLUtils.exportToXML(outputConstructionPoint,"outputConstructionPoint"));
            element.setAttribute2("soilF",soilF);
            element.setAttribute2("loadF",loadF);
            element.setAttribute2("totalF",totalF);
            element.setAttribute2("skinSurface",skinSurface);
            // Construction points are written in sequence order as repeated "constructionPoint"
            // children, which getChildren2 reads back in that order.
            for (ImmutablePoint constructionPoint : constructionPoints) {
                element.addContent2(XMLUtils.exportToXML(constructionPoint,"constructionPoint"));
            }
            element.setAttribute2("lambda",lambda);
            element.setAttribute2("mu",mu);
            element.setAttribute2("rootCount",rootCount);
            element.addContent2(XMLUtils.exportToXML(center,"center"));
            element.setAttribute2("radius",radius);
            element.setAttribute2("drivingMoment",drivingMoment);
            // Written as "intersection"; the reader also accepts an older "interval" attribute as
            // its fallback.
            element.setAttribute2("intersection",intersection);
            return element;
        }
    }
    
    /** Klasa implementujaca powierzchniê poœlizgu wieloœciennego. */
    private static class FailurePolylineImpl extends SlicedFailureSurfaceImpl implements FailurePolyline {
        
        /** Parametr 'surfacePointCount'. */
        private int surfacePointCount;
        
        /** Domyœlny prywatny konstruktor; tworzy nowy obiekt klasy FailurePolylineImpl. */
        private FailurePolylineImpl() {}
        
        /**
         * Places a point off the middle-left inner construction point, at a distance equal to the
         * chord from input to output point, in the direction of that chord's angle turned by a
         * quarter turn.
         */
        @Override
        public ImmutablePoint getCenter() {
            // With n inner points the index is n/2 - 1 in integer division: 4 or 5 points give
            // index 1, while 0 or 1 points give -1 and fall back to (0,0).
            int middleIndex=constructionPoints.size()/2-1;
            if (middleIndex<0 || middleIndex>=constructionPoints.size()) {
                return new ImmutablePoint(0,0);
            }
            else {
                // The offset distance is the straight distance between the two end points; (0,0)
                // to (3,4) gives 5.
                double r=inputConstructionPoint.distance(outputConstructionPoint);
                // Adds PI/2 to the angle Tools.getAbsoluteAngle returns for the input-output pair,
                // so the offset runs at right angles to that chord.
                double angle=Tools.getAbsoluteAngle(inputConstructionPoint,outputConstructionPoint)+Math.PI/2.0;
                return new ImmutablePoint(
                    constructionPoints.get(middleIndex).getX()+r*Math.cos(angle),
                    constructionPoints.get(middleIndex).getY()+r*Math.sin(angle)
                );
            }
        }
        
        @Override
        public int getSurfacePointCount() {
            return surfacePointCount;
        }
        
        /**
         * Writes the type "FailurePolylineImpl", which the polyline branch of the XML builder
         * recognises, then the same shared fields as the circle.
         */
        @Override
        public SmartElement exportToXML(String elementName) {
            SmartElement element=new DefaultSmartElement(elementName);
            element.setAttribute2(
                "type",
                FailurePolylineImpl.class.getSimpleName()
            );
            element.addContent2(XMLUtils.exportToXML(inputConstructionPoint,"inputConstructionPoint"));
            element.addContent2(XMLUtils.exportToXML(outputConstructionPoint,"outputConstructionPoint"));
            element.setAttribute2("soilF",soilF);
            element.setAttribute2("loadF",loadF);
            element.setAttribute2("totalF",totalF);
            element.setAttribute2("skinSurface",skinSurface);
            for (ImmutablePoint constructionPoint : constructionPoints) {
                element.addContent2(XMLUtils.exportToXML(constructionPoint,"constructionPoint"));
            }
            element.setAttribute2("lambda",lambda);
            element.setAttribute2("mu",mu);
            element.setAttribute2("rootCount",rootCount);
            // Polylines write no center element; getCenter is always recomputed from the points
            // instead.
            element.setAttribute2("surfacePointCount",surfacePointCount);
            return element;
        }
        
    }
    
    /** Klasa implementuj¹ca spiraln¹ powierzchniê poœlizgu. */
    private static class FailureSpiralImpl extends FailureSurfaceImpl implements FailureSpiral {
        
        /** Parametr 'pole'. */
        private ImmutablePoint pole;
        
        /** Parametr 'drivingMoment'. */
        private double drivingMoment;
        
        /** Parametr 'centerAngle'. */
        private double centerAngle;
        
        /** Parametr 'accuracyOnRadius'. */
        private double accuracyOnRadius;
        
        /** Domyœlny prywatny konstruktor; tworzy nowy obiekt klasy FailureSpiralImpl. */
        private FailureSpiralImpl() {}
        
        @Override
        public ImmutablePoint getPole() {
            return pole;
        }
        
        /**
         * For a spiral the pole serves as the center, so center-based callers get the pole, which
         * buildSpiral may have replaced by the end-point midpoint.
         */
        @Override
        public ImmutablePoint getCenter() {
            return getPole();
        }
        
        @Override
        public double getDrivingMoment() {
            return drivingMoment;
        }
        
        @Override
        public double getCenterAngle() {
            return centerAngle;
        }
        
        @Override
        public double getAccuracyOnRadius() {
            return accuracyOnRadius;
        }
        
        /**
         * The type "FailureSpiralImpl" matches neither the circle nor the polyline names, so the
         * XML builder's final branch reads it back as a spiral.
         */
        @Override
        public SmartElement exportToXML(String elementName) {
            SmartElement element=new DefaultSmartElement(elementName);
            element.setAttribute2(
                "type",
                FailureSpiralImpl.class.getSimpleName()
            );
            element.addContent2(XMLUtils.exportToXML(inputConstructionPoint,"inputConstructionPoint"));
            element.addContent2(XMLUtils.exportToXML(outputConstructionPoint,"outputConstructionPoint"));
            element.setAttribute2("soilF",soilF);
            element.setAttribute2("loadF",loadF);
            element.setAttribute2("totalF",totalF);
            element.setAttribute2("skinSurface",skinSurface);
            for (ImmutablePoint constructionPoint : constructionPoints) {
                element.addContent2(XMLUtils.exportToXML(constructionPoint,"constructionPoint"));
            }
            // Writes the stored pole, which is already the midpoint when buildSpiral replaced it.
            element.addContent2(XMLUtils.exportToXML(pole,"pole"));
            element.setAttribute2("drivingMoment",drivingMoment);
            element.setAttribute2("centerAngle",centerAngle);
            // A NaN accuracy is written as well; the reader falls back to NaN only when the
            // attribute is missing.
            element.setAttribute2("accuracyOnRadius",accuracyOnRadius);
            return element;
        }
        
    }
    
    /** Domyœlna wartoœæ powierzchni poœlizgu zerowego. */
    public static final FailureSurface NULL_FAILURE_SURFACE=new FailureCircle() {

        // The empty surface is an anonymous FailureCircle whose numeric getters all return 0, and
        // whose point getters return a new (0,0) point on each call.
        @Override
        public double getRadius() {
            return 0;
        }

        @Override
        public double getDrivingMoment() {
            return 0;
        }

        // The empty circle reports an intersection as present, unlike the false default of built
        // circles.
        @Override
        public boolean hasIntersection() {
            return true;
        }

        @Override
        public double getLambda() {
            return 0;
        }

        @Override
        public double getMu() {
            return 0;
        }

        // Returns 0 directly rather than the formula, which would give exp(-1) for lambda 0 and mu
        // 0.
        @Override
        public double getRelevance() {
            return 0;
        }

        @Override
        public int getRootCount() {
            return 0;
        }

        // Each call returns a new empty list, so callers changing it affect nothing shared.
        @Override
        public Sequence<Slice> getSlices() {
            return new SmartList<Slice>();
        }

        // Decoded slices are dropped; no state is kept, so the getters stay empty.
        @Override
        public void setSlices(Sequence<Slice> slices) {
            
        }

        // Any index returns null instead of reading from a list.
        @Override
        public Slice getSlice(int index) {
            return null;
        }

        @Override
        public int getSliceCount() {
            return 0;
        }

        // Reports slices as read, so callers checking the flag never start decoding for the empty
        // surface.
        @Override
        public boolean areSlicesRead() {
            return true;
        }

        // Returns null, so code that reaches the situation through this surface needs its own null
        // check.
        @Override
        public StabilityResultManager getStabilityResultManager() {
            return null;
        }

        @Override
        public int getSurfaceNumber() {
            return 0;
        }

        @Override
        public ImmutablePoint getCenter() {
            return new ImmutablePoint(0,0);
        }

        @Override
        public ImmutablePoint getInputConstructionPoint() {
            return new ImmutablePoint(0,0);
        }

        @Override
        public ImmutablePoint getOutputConstructionPoint() {
            return new ImmutablePoint(0,0);
        }

        @Override
        public double getSoilF() {
            return 0;
        }

        @Override
        public double getLoadF() {
            return 0;
        }

        @Override
        public double getTotalF() {
            return 0;
        }

        // No error is reported, so it looks like a regular, non-skin surface to code that checks
        // for an FError.
        @Override
        public FError getFError() {
            return null;
        }

        @Override
        public boolean isSkinSurface() {
            return false;
        }

        @Override
        public Sequence<ReinforcementStress<?>> getReinforcementStresses() {
            return new SmartList<ReinforcementStress<?>>();
        }

        // Decoded stresses are dropped, leaving the empty-surface state unchanged.
        @Override
        public void setReinforcementStresses(Sequence<ReinforcementStress<?>> reinforcementStresses) {

        }

        @Override
        public ReinforcementStress getReinforcementStress(int index) {
            return null;
        }

        @Override
        public int getReinforcementStressCount() {
            return 0;
        }

        // Reports stresses as not read, even though the stress getters above never decode
        // anything.
        @Override
        public boolean areReinforcementStressesRead() {
            return false;
        }

        @Override
        public Sequence<ImmutablePoint> getConstructionPoints() {
            return new SmartList<ImmutablePoint>();
        }

        // Returns no points at all, whereas built surfaces always include the input and output
        // points.
        @Override
        public Sequence<ImmutablePoint> getAllConstructionPoints() {
            return new SmartList<ImmutablePoint>();
        }

        @Override
        public double getLength() {
            return 0;
        }

        // Returns an empty path rather than null, so drawing code gets a shape with no area,
        // unlike surfaces with an FError, which return null.
        @Override
        public Shape getFailureShape() {
            return new Path2D.Double();
        }

        // The element has the requested name but no type attribute, points or values.
        @Override
        public SmartElement exportToXML(String elementName) {
            return new DefaultSmartElement(elementName);
        }
        
    
    };
    
}
