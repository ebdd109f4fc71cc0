/*
 * Describes one page of a vehicle listing as a page index and page size. GetVehiclesBuilder checks
 * them and stores the result as the validity flag.
 */
package com.callebex.sdk.service.object.request;

public class OtaVehicleRequest {

    // FIELDS
    public int page, size;
    public boolean isValid;

    // GETTER
    public int getPage() {
        return page;
    }

    public int getSize() {
        return size;
    }

    public boolean isValid() {
        return isValid;
    }

    // Constructor
    private OtaVehicleRequest(int page, int size, boolean isValid) {
        this.page = page;
        this.size = size;
        this.isValid = isValid;
    }

    // Builder
    public static class GetVehiclesBuilder implements RequestValidator {
        /**
         * The page starts at 0 unless setPage is called.
         */
        public int _page = 0;
        public int _size = 50;

        public GetVehiclesBuilder(int size) {
            _size = size;
        }

        public OtaVehicleRequest create() {
            return new OtaVehicleRequest(_page, _size, isValid());
        }

        @Override
        public boolean isValid() {
            // Page 0 with size 20 is valid. Size 0 or a negative page gives an invalid request.
            return (_page >= 0 && _size > 0);
        }

        public GetVehiclesBuilder setPage(int page) {
            _page = page;
            return this;
        }
    }
}
