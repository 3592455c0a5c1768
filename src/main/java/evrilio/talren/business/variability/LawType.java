/*
 * Probability laws with localized labels, each mapping x to a standardized value u from mean mu
 * and standard deviation sigma.
 */
package evrilio.talren.business.variability;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

public enum LawType implements XMLExportableEnum<LawType> {
	NORMAL_LAW {
		@Override
		public String toString() {
			return Resource.getLabel("loi_normale");
		}
		@Override
		public double u(double x, double mu, double sigma) {
            return (x - mu) / sigma;
        }
	},
	LOG_NORMAL_LAW {
		@Override
		public String toString() {
			return Resource.getLabel("loi_log_normale");
		}
		@Override
		public double u(double x, double mu, double sigma) {
             // Centres on the log-normal median mu/sqrt(1+(sigma/mu)^2); e.g. mu=10, sigma=10
             // gives u=0 at x≈7.07.
             return (Math.log(x) - Math.log(mu / Math.sqrt(1 + Math.pow(sigma / mu, 2)))) /
             Math.sqrt(Math.log(1 + Math.pow(sigma / mu, 2)));
         }
	};
	public abstract double u(double x, double mu, double sigma);
}
