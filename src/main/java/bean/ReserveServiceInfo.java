/*
 * Groups, for one organisation, the patient's reservations and the bought packages they can be
 * made with. Both lists and all package fields have only getters and stay null until filled.
 * Unlike ReserveBean, it is not Serializable, so it cannot be passed as a Serializable extra.
 */
package bean;

import java.util.List;

/**
 * The reservation service of an organisation: the patient's reservations there and the packages
 * bought that they can be made with.
 */
public class ReserveServiceInfo {
    private List<ReserveBean> reserveBeanList;
    private List<ReservePackage> packageList;

    public List<ReserveBean> getReserveBeanList() {
        return reserveBeanList;
    }

    public List<ReservePackage> getPackageList() {
        return packageList;
    }

    /** A bought package and the services (17..20) it can be used for. */
    public static class ReservePackage {
        /**
         * The purchase id, the kind of value ReserveOrgListLoader.setParams takes as buyPkgId.
         */
        private String buyPkgId;
        private String packageName;
        private String manual;
        private List<Integer> serviceIds;

        public String getBuyPkgId() {
            return buyPkgId;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getManual() {
            return manual;
        }

        public List<Integer> getServiceIds() {
            return serviceIds;
        }
    }
}
